/*
 * Client-side proxy for GcwaActivityManagerServer: each method forwards its call through the
 * inherited RemoteRef ref to the server, where the skeleton dispatches it. Two calling forms
 * exist. If the static initializer finds RemoteRef.invoke(Remote, Method, Object[], long),
 * useNewInvoke is true and each method passes its reflective Method, boxed arguments and
 * per-method hash. Otherwise it opens a RemoteCall with the operation index and interface hash,
 * writes the arguments, invokes, reads the result and calls done. In both forms runtime and remote
 * exceptions pass through unchanged and any other checked exception is wrapped in
 * UnexpectedException.
 */
package isf.domain.gcwa;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

public final class GcwaActivityManagerServerImp_Stub extends RemoteStub
    implements GcwaActivityManagerServer, Remote
{
    /**
     * Same order as the skeleton's table; the index given to newCall selects the matching case in
     * dispatch.
     */
    private static final Operation operations[] = {
        new Operation("java.lang.String getInfo(long)"),
        new Operation("void isAlive()"),
        new Operation("int startDiagram(long, long, java.util.Date, java.lang.String)"),
        new Operation("int stopDiagram(long)")
    };
    
    /**
     * Sent with every newCall; the skeleton rejects indexed calls whose interface hash differs.
     */
    private static final long interfaceHash = -4441568707817650000L;
    /**
     * A fixed value, so serialization does not compute one from the class structure.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Set only by the static initializer; when false, all four methods take the newCall path.
     */
    private static boolean useNewInvoke;
    /**
     * These four are assigned only when the reflective invoke exists and are read only when
     * useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_getInfo_0;
    private static java.lang.reflect.Method $method_isAlive_1;
    private static java.lang.reflect.Method $method_startDiagram_2;
    private static java.lang.reflect.Method $method_stopDiagram_3;
    
    public GcwaActivityManagerServerImp_Stub()
    {
    }

    public GcwaActivityManagerServerImp_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    public String getInfo(long l)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // The long is boxed because the reflective form takes an Object array; the hash is
                // the one the skeleton maps to opnum 0.
                Object obj = ref.invoke(this, $method_getInfo_0, new Object[] {
                    new Long(l)
                }, -323390696888843090L);
                // A null result passes through the cast unchanged.
                return (String)obj;
            }
            // Index 0 selects the getInfo case in the skeleton.
            RemoteCall remotecall = ref.newCall(this, operations, 0, -4441568707817650000L);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeLong(l);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            // Sends the call and waits; an exception raised on the server surfaces from here,
            // before any result is read.
            ref.invoke(remotecall);
            String s;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                s = (String)objectinput.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            catch(ClassNotFoundException ex)
            {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally
            {
                // In finally so the call is released even when reading the result fails.
                ref.done(remotecall);
            }
            return s;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void isAlive()
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                // null stands for the empty argument list of isAlive.
                ref.invoke(this, $method_isAlive_1, null, 7363159874232279141L);
                return;
            }
            RemoteCall remotecall = ref.newCall(this, operations, 1, -4441568707817650000L);
            // No arguments are written and no result is read, so done follows invoke directly.
            ref.invoke(remotecall);
            ref.done(remotecall);
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int startDiagram(long l, long l1, Date date, String s)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object obj = ref.invoke(this, $method_startDiagram_2, new Object[] {
                    new Long(l), new Long(l1), date, s
                }, -96145428903242094L);
                // The result arrives boxed as an Integer and is unboxed here.
                return ((Integer)obj).intValue();
            }
            RemoteCall remotecall = ref.newCall(this, operations, 2, -4441568707817650000L);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeLong(l);
                objectoutput.writeLong(l1);
                // Objects go after the two longs, in the order the skeleton reads them; changing
                // the order on one side only corrupts the call.
                objectoutput.writeObject(date);
                objectoutput.writeObject(s);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(remotecall);
            int i;
            try
            {
                ObjectInput objectinput = remotecall.getInputStream();
                // Only a primitive is read, so ClassNotFoundException cannot occur and is not
                // caught.
                i = objectinput.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(remotecall);
            }
            return i;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int stopDiagram(long l)
        throws RemoteException
    {
        try
        {
            if(useNewInvoke)
            {
                Object obj = ref.invoke(this, $method_stopDiagram_3, new Object[] {
                    new Long(l)
                }, 8953556989559155047L);
                // Unboxes the Integer returned by the reflective call.
                return ((Integer)obj).intValue();
            }
            RemoteCall remotecall = ref.newCall(this, operations, 3, -4441568707817650000L);
            try
            {
                ObjectOutput objectoutput = remotecall.getOutputStream();
                objectoutput.writeLong(l);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling arguments", ioe);
            }
            ref.invoke(remotecall);
            int i;
            try
            {
                // Reads the int the skeleton writes with writeInt.
                ObjectInput objectinput = remotecall.getInputStream();
                i = objectinput.readInt();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling return", ioe);
            }
            finally
            {
                ref.done(remotecall);
            }
            return i;
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(Exception exception)
        {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Class caches filled lazily by the static initializer, so each name is loaded once even
     * though serverClass is looked up four times.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class serverClass;
    static Class dateClass;
    static Class stringClass;

    // Use the reflective invoke form when RemoteRef provides it, otherwise fall back to the call-based protocol
    static 
    {
        // getMethod serves as a probe: when RemoteRef lacks the reflective invoke it throws
        // NoSuchMethodException before useNewInvoke becomes true. If a later server method lookup
        // throws it instead, the catch resets the flag to false, so the reflective form is used
        // only when all four Method objects were found.
        try
        {
            Class class1 = remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));
            class1.getMethod("invoke", new Class[] {
                remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")), methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")), objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")), Long.TYPE
            });
            useNewInvoke = true;
            // The Method objects come from the GcwaActivityManagerServer interface, not from this
            // stub.
            $method_getInfo_0 = (serverClass != null ? serverClass : (serverClass = loadClass("isf.domain.gcwa.GcwaActivityManagerServer"))).getMethod("getInfo", new Class[] {
                Long.TYPE
            });
            $method_isAlive_1 = (serverClass != null ? serverClass : (serverClass = loadClass("isf.domain.gcwa.GcwaActivityManagerServer"))).getMethod("isAlive", new Class[0]);
            $method_startDiagram_2 = (serverClass != null ? serverClass : (serverClass = loadClass("isf.domain.gcwa.GcwaActivityManagerServer"))).getMethod("startDiagram", new Class[] {
                Long.TYPE, Long.TYPE, dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))
            });
            $method_stopDiagram_3 = (serverClass != null ? serverClass : (serverClass = loadClass("isf.domain.gcwa.GcwaActivityManagerServer"))).getMethod("stopDiagram", new Class[] {
                Long.TYPE
            });
        }
        catch(NoSuchMethodException _ex)
        {
            useNewInvoke = false;
        }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the initializer's
     * NoSuchMethodException catch does not handle, so a missing class makes initialization of this
     * stub class fail.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
