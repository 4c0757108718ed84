/*
 * Serves incoming remote calls for a GcwaActivityManagerServerImp: dispatch works out which of
 * four operations is meant, reads that operation's arguments from the call's input stream, runs
 * the method on the server object, and writes its result to the call's result stream. An operation
 * arrives either as a negative opnum plus a method hash, which is mapped to an index, or as an
 * index plus the interface hash, which must match. Every case reads all of its arguments and
 * releases the input stream before the server method runs. getOperations returns a copy of the
 * same four-entry table that the stub holds.
 */
package isf.domain.gcwa;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Date;

public final class GcwaActivityManagerServerImp_Skel
    implements Skeleton
{
    /**
     * Order matters: each index is the opnum handled by the matching case in dispatch and the
     * index the stub passes to newCall, so reordering entries sends calls to the wrong method.
     */
    private static final Operation operations[] = {
        new Operation("java.lang.String getInfo(long)"),
        new Operation("void isAlive()"),
        new Operation("int startDiagram(long, long, java.util.Date, java.lang.String)"),
        new Operation("int stopDiagram(long)")
    };
    
    /**
     * dispatch checks this same value written as a literal, so any change has to be made in both
     * places and in the stub.
     */
    private static final long interfaceHash = -4441568707817650000L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller named the method by hash; an unknown hash is rejected
        // before anything is cast or read.
        if(opnum < 0)
        {
            if(hash == -323390696888843090L)
            {
                opnum = 0;
            } else
            if(hash == 7363159874232279141L)
            {
                opnum = 1;
            } else
            if(hash == -96145428903242094L)
            {
                opnum = 2;
            } else
            if(hash == 8953556989559155047L)
            {
                opnum = 3;
            } else
            {
                throw new UnmarshalException("invalid method hash");
            }
        } else
        if(hash != -4441568707817650000L)
            throw new SkeletonMismatchException("interface hash mismatch");
        // Throws ClassCastException if obj is not this implementation class.
        GcwaActivityManagerServerImp gcwaactivitymanagerserverimp = (GcwaActivityManagerServerImp)obj;
        switch(opnum)
        {
        case 0:
        {
            long l;
            try
            {
                ObjectInput objectinput = call.getInputStream();
                l = objectinput.readLong();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            finally
            {
                // Released in finally so the stream is freed even when reading fails, and always
                // before the server method runs.
                call.releaseInputStream();
            }
            // Exceptions thrown by getInfo leave dispatch unwrapped.
            String s = gcwaactivitymanagerserverimp.getInfo(l);
            try
            {
                ObjectOutput objectoutput = call.getResultStream(true);
                objectoutput.writeObject(s);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }

        case 1:
            // isAlive takes no arguments, so the input stream is released unread; the result
            // stream is still opened to signal a normal void return with nothing written.
            call.releaseInputStream();
            gcwaactivitymanagerserverimp.isAlive();
            try
            {
                ObjectOutput objectoutput = call.getResultStream(true);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;

        case 2:
        {
            long l1;
            long l2;
            Date date;
            String s1;
            try
            {
                ObjectInput objectinput1 = call.getInputStream();
                l1 = objectinput1.readLong();
                l2 = objectinput1.readLong();
                // The two objects are read in the order the stub writes them, long, long, Date,
                // String; only object reads can raise ClassNotFoundException, which is why only
                // this case catches it.
                date = (Date)objectinput1.readObject();
                s1 = (String)objectinput1.readObject();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            catch(ClassNotFoundException cnf)
            {
                throw new UnmarshalException("error unmarshalling arguments", cnf);
            }
            finally
            {
                call.releaseInputStream();
            }
            int i = gcwaactivitymanagerserverimp.startDiagram(l1, l2, date, s1);
            try
            {
                ObjectOutput objectoutput1 = call.getResultStream(true);
                // Written as a primitive int, matching the stub's readInt.
                objectoutput1.writeInt(i);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }
        
        case 3:
        {
            long l3;
            try
            {
                ObjectInput objectinput2 = call.getInputStream();
                l3 = objectinput2.readLong();
            }
            catch(IOException ioe)
            {
                throw new UnmarshalException("error unmarshalling arguments", ioe);
            }
            finally
            {
                call.releaseInputStream();
            }
            int j = gcwaactivitymanagerserverimp.stopDiagram(l3);
            try
            {
                ObjectOutput objectoutput2 = call.getResultStream(true);
                objectoutput2.writeInt(j);
            }
            catch(IOException ioe)
            {
                throw new MarshalException("error marshalling return", ioe);
            }
            break;
        }
        
        // Reached when the index path carries an opnum of 4 or more.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations()
    {
        // Cloned so callers cannot replace entries in the shared static array.
        return (Operation[])operations.clone();
    }
}
