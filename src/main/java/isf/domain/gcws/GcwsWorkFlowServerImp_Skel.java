/*
 * Server-side dispatcher for remote calls on a GcwsWorkFlowServerImp: the RMI runtime hands
 * dispatch a call, an operation number and a hash, and dispatch resolves these to one of twelve
 * methods. For each method it reads the arguments from the call's input stream in declaration
 * order, releases that stream, invokes the server object, then opens the result stream and writes
 * any return value. The operations table, the method-hash chain and the switch cases share one
 * index order, so positions 0 to 11 must stay aligned across all three. Unmarshalling and
 * marshalling failures are rethrown as the matching RMI exceptions, while exceptions from the
 * server method itself leave dispatch unchanged.
 */
package isf.domain.gcws;

/**
 * Stateless apart from two static constants, so one instance can serve concurrent calls as long as
 * the server object allows it.
 */
public final class GcwsWorkFlowServerImp_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Signatures listed in the same order as the switch cases and the hash chain in dispatch;
     * entry n describes opnum n, so inserting or reordering an entry shifts every case after it.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean disableDiagram(long, long, java.util.Date)"),
	new java.rmi.server.Operation("boolean enableDiagram(long, long, java.util.Date)"),
	new java.rmi.server.Operation("void freeWorkItem(isf.domain.gcws.GcwsActivityInfo, isf.domain.gcws.GcwsWorkItem, isf.domain.gcws.GcwsActivityResult)"),
	new java.rmi.server.Operation("void freeWorkItem(isf.domain.gcws.GcwsActivityInfo, isf.domain.gcws.GcwsWorkItem, isf.domain.gcws.GcwsActivityResult, isf.domain.gcws.GcwsDate)"),
	new java.rmi.server.Operation("java.lang.String getInfo()"),
	new java.rmi.server.Operation("isf.domain.gcws.GcwsWorkItem getWorkItem(isf.domain.gcws.GcwsActivityInfo)"),
	new java.rmi.server.Operation("void isAlive()"),
	new java.rmi.server.Operation("void preregisterTask(isf.domain.gcws.GcwsActivityInfo, long)"),
	new java.rmi.server.Operation("void registerCount(long, long)"),
	new java.rmi.server.Operation("void registerWorkItem(isf.domain.gcws.GcwsActivityInfo, long, isf.domain.gcws.GcwsTransportString)"),
	new java.rmi.server.Operation("void registerWorkItem(isf.domain.gcws.GcwsActivityInfo, long, isf.domain.gcws.GcwsTransportString, boolean)"),
	new java.rmi.server.Operation("void registerWorkItem(isf.domain.gcws.GcwsActivityInfo, long, isf.domain.gcws.GcwsTransportString, boolean, isf.domain.gcws.GcwsDate)")
    };
    
    /**
     * Compared only when a call arrives with a non-negative opnum, to confirm the caller was built
     * against this same set of operations.
     */
    private static final long interfaceHash = 8330604466648381637L;
    
    /**
     * A copy is returned so that callers cannot replace entries in the shared static array.
     */
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    /**
     * The server method is called only after its arguments have been read without error, and the
     * result stream is opened only after that method has returned normally.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller names the method by hash alone; for example opnum -1 with
	// hash -2517347489375942029L becomes opnum 1 and runs enableDiagram. Hash values are fixed
	// constants and must not be edited by hand.
	if (opnum < 0) {
	    if (hash == -1849593362179931713L) {
		opnum = 0;
	    } else if (hash == -2517347489375942029L) {
		opnum = 1;
	    } else if (hash == 2821739773716852988L) {
		opnum = 2;
	    } else if (hash == -7021651618812277583L) {
		opnum = 3;
	    } else if (hash == -992675412292576092L) {
		opnum = 4;
	    } else if (hash == -5114894758776194806L) {
		opnum = 5;
	    } else if (hash == 7363159874232279141L) {
		opnum = 6;
	    } else if (hash == 4476579374294493008L) {
		opnum = 7;
	    } else if (hash == 5402345083842196591L) {
		opnum = 8;
	    } else if (hash == -751792785736698259L) {
		opnum = 9;
	    } else if (hash == -8202116308783111599L) {
		opnum = 10;
	    } else if (hash == 1423808497761956197L) {
		opnum = 11;
	    } else {
		// A hash outside the table is rejected before any argument is read.
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // When an index is supplied directly it is used as given, but only if the interface hash
	    // agrees; any other value aborts with SkeletonMismatchException.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// Throws ClassCastException if the runtime passes an object of any other type; no argument has
	// been read yet at that point.
	GcwsWorkFlowServerImp server = (GcwsWorkFlowServerImp) obj;
	switch (opnum) {
	case 0: // disableDiagram(long, long, Date)
	{
	    long $param_long_1;
	    long $param_long_2;
	    java.util.Date $param_Date_3;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_long_1 = in.readLong();
		$param_long_2 = in.readLong();
		// Arguments are read in the exact order the client wrote them, so primitives use readLong
		// while objects use readObject plus a cast, which may throw ClassCastException outside the
		// catch blocks.
		$param_Date_3 = (java.util.Date) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		// The input stream is released in finally so it is freed even when unmarshalling fails,
		// and before the server method runs.
		call.releaseInputStream();
	    }
	    // If the server method throws, control skips the result stream and the exception
	    // propagates out of dispatch.
	    boolean $result = server.disableDiagram($param_long_1, $param_long_2, $param_Date_3);
	    try {
		// Passing true requests a normal-return result stream; the boolean result is then written
		// as a primitive.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 1: // enableDiagram(long, long, Date)
	{
	    long $param_long_1;
	    long $param_long_2;
	    java.util.Date $param_Date_3;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_long_1 = in.readLong();
		$param_long_2 = in.readLong();
		$param_Date_3 = (java.util.Date) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.enableDiagram($param_long_1, $param_long_2, $param_Date_3);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 2: // freeWorkItem(GcwsActivityInfo, GcwsWorkItem, GcwsActivityResult)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    GcwsWorkItem $param_GcwsWorkItem_2;
	    GcwsActivityResult $param_GcwsActivityResult_3;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_GcwsWorkItem_2 = (GcwsWorkItem) in.readObject();
		$param_GcwsActivityResult_3 = (GcwsActivityResult) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.freeWorkItem($param_GcwsActivityInfo_1, $param_GcwsWorkItem_2, $param_GcwsActivityResult_3);
	    try {
		// Void methods still open the result stream, which is what signals successful completion
		// even though nothing is written to it.
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 3: // freeWorkItem(GcwsActivityInfo, GcwsWorkItem, GcwsActivityResult, GcwsDate)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    GcwsWorkItem $param_GcwsWorkItem_2;
	    GcwsActivityResult $param_GcwsActivityResult_3;
	    GcwsDate $param_GcwsDate_4;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_GcwsWorkItem_2 = (GcwsWorkItem) in.readObject();
		$param_GcwsActivityResult_3 = (GcwsActivityResult) in.readObject();
		$param_GcwsDate_4 = (GcwsDate) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.freeWorkItem($param_GcwsActivityInfo_1, $param_GcwsWorkItem_2, $param_GcwsActivityResult_3, $param_GcwsDate_4);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 4: // getInfo()
	{
	    // getInfo takes no arguments, so the input stream is released at once without being read.
	    call.releaseInputStream();
	    String $result = server.getInfo();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// The String result goes through writeObject, unlike the primitive boolean results of
		// cases 0 and 1.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 5: // getWorkItem(GcwsActivityInfo)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    // The GcwsWorkItem returned here is serialized back to the caller, so its class must be
	    // serializable.
	    GcwsWorkItem $result = server.getWorkItem($param_GcwsActivityInfo_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 6: // isAlive()
	{
	    // Like getInfo, isAlive has no arguments; a normal return with an empty result lets the
	    // caller tell that the server answered.
	    call.releaseInputStream();
	    server.isAlive();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 7: // preregisterTask(GcwsActivityInfo, long)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    long $param_long_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_long_2 = in.readLong();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.preregisterTask($param_GcwsActivityInfo_1, $param_long_2);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 8: // registerCount(long, long)
	{
	    long $param_long_1;
	    long $param_long_2;
	    try {
		// Only primitives are read here, so a DataInput view suffices and no
		// ClassNotFoundException can arise, which is why that catch is absent.
		java.io.DataInput in = call.getInputStream();
		$param_long_1 = in.readLong();
		$param_long_2 = in.readLong();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.registerCount($param_long_1, $param_long_2);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 9: // registerWorkItem(GcwsActivityInfo, long, GcwsTransportString)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    long $param_long_2;
	    GcwsTransportString $param_GcwsTransportString_3;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_long_2 = in.readLong();
		$param_GcwsTransportString_3 = (GcwsTransportString) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.registerWorkItem($param_GcwsActivityInfo_1, $param_long_2, $param_GcwsTransportString_3);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 10: // registerWorkItem(GcwsActivityInfo, long, GcwsTransportString, boolean)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    long $param_long_2;
	    GcwsTransportString $param_GcwsTransportString_3;
	    boolean $param_boolean_4;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_long_2 = in.readLong();
		$param_GcwsTransportString_3 = (GcwsTransportString) in.readObject();
		// The boolean follows the transport string in the stream, matching the fourth parameter
		// position of this overload.
		$param_boolean_4 = in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    server.registerWorkItem($param_GcwsActivityInfo_1, $param_long_2, $param_GcwsTransportString_3, $param_boolean_4);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// Extends case 10 by one trailing GcwsDate, so the first four reads are identical and the date
	// is read last.
	case 11: // registerWorkItem(GcwsActivityInfo, long, GcwsTransportString, boolean, GcwsDate)
	{
	    GcwsActivityInfo $param_GcwsActivityInfo_1;
	    long $param_long_2;
	    GcwsTransportString $param_GcwsTransportString_3;
	    boolean $param_boolean_4;
	    GcwsDate $param_GcwsDate_5;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_GcwsActivityInfo_1 = (GcwsActivityInfo) in.readObject();
		$param_long_2 = in.readLong();
		$param_GcwsTransportString_3 = (GcwsTransportString) in.readObject();
		$param_boolean_4 = in.readBoolean();
		$param_GcwsDate_5 = (GcwsDate) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		call.releaseInputStream();
	    }
	    // Overloads are told apart only by opnum, never by inspecting the stream, so a caller that
	    // sends the wrong overload's hash would have its bytes read as the wrong argument
	    // sequence.
	    server.registerWorkItem($param_GcwsActivityInfo_1, $param_long_2, $param_GcwsTransportString_3, $param_boolean_4, $param_GcwsDate_5);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// Reached only for a directly supplied opnum outside 0 to 11 whose interface hash matched,
	// since every recognised method hash maps to a valid case.
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
