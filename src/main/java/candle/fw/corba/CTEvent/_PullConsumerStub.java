/*
 * Client-side CORBA stub for the PullConsumer interface, whose only operation,
 * disconnect_pull_consumer, takes no arguments and returns nothing. The call goes out as a
 * marshalled request for a remote object or to an in-process servant, either directly or through
 * its InvokeHandler, and the loop retries on RemarshalException or a null ServantObject. It uses
 * the same _opsClass and classForName pattern as the other stubs in this package.
 */
package candle.fw.corba.CTEvent;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;
import com.inprise.vbroker.orb.VBResponseHandler;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA.portable.ServantObjectExt;

public class _PullConsumerStub extends ObjectImpl
    implements PullConsumer {

  /**
   * The cache field is still null when this initializer runs, so PullConsumerOperations is loaded
   * by name and stored in both fields for use by _servant_preinvoke.
   */
  public static final Class _opsClass = _PullConsumerStub.pullConsumerOperationsClass == null ? (_PullConsumerStub.pullConsumerOperationsClass =
      classForName("candle.fw.corba.CTEvent.PullConsumerOperations")) : _PullConsumerStub.pullConsumerOperationsClass;
  private static String[] __ids = {
      "IDL:candle.com/CTEvent/PullConsumer:1.0"};
  
  public String[] _ids() {
    return __ids;
  }
  
  /**
   * No user exceptions are declared, so any ApplicationException from the remote side becomes
   * UNKNOWN carrying its repository id.
   */
  public void disconnect_pull_consumer() {
    JUMP:
      do {
      if (!_is_local()) {
        InputStream _in = null;
        try {
          
          // A reply is requested, so the call waits for the remote side to finish.
          OutputStream _out = _request("disconnect_pull_consumer",true);
          
          _in = _invoke(_out);
          
          return;
        } catch(ApplicationException _ex) {
          _ex.getInputStream();
          String _id = _ex.getId();
          throw new UNKNOWN("Unexpected User Exception: "+_id);
        } catch(RemarshalException _rm) {
          continue JUMP;
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A null ServantObject restarts the loop, which asks _is_local() again.
        ServantObject _so = _servant_preinvoke("disconnect_pull_consumer",_opsClass);
        if (_so == null)
          continue JUMP;
        PullConsumerOperations _self;
        try {
          // A servant that does not implement PullConsumerOperations is instead invoked through
          // its InvokeHandler with empty argument streams.
          _self = (PullConsumerOperations)_so.servant;
        } catch (ClassCastException _cce) {
          InputStream _in = null;
          try {
            final OutputStream _out = _orb().create_output_stream();
            final OutputStream _outreply = _orb().create_output_stream();
            final OutputStream _outbuffer = _orb().create_output_stream();
            
            _in = ((InvokeHandler)_so.servant)._invoke(
              "disconnect_pull_consumer",
              _out.create_input_stream(),
              VBResponseHandler.getResponseHandler(_outreply,_outbuffer)
            ).create_input_stream();
            
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).normalCompletion();
            }
            return;
          } catch (RuntimeException _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } catch (Error _ex) {
            if (_so instanceof ServantObjectExt) {
              ((ServantObjectExt)_so).exceptionalCompletion(_ex);
            }
            throw _ex;
          } finally {
            // Postinvoke must match the earlier preinvoke on every exit path.
            _servant_postinvoke(_so);
            _releaseReply(_in);
          }
        }
        try {
          
          _self.disconnect_pull_consumer();
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).normalCompletion();
          }
          return;
        } catch (RuntimeException _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } catch (Error _ex) {
          if (_so instanceof ServantObjectExt) {
            ((ServantObjectExt)_so).exceptionalCompletion(_ex);
          }
          throw _ex;
        } finally {
          _servant_postinvoke(_so);
        }
      }
    } while(true);
  }

  static java.lang.Class pullConsumerOperationsClass;
  /**
   * Turns a missing class into a NoClassDefFoundError, so loading this stub fails when
   * PullConsumerOperations is absent.
   */
  static java.lang.Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch(java.lang.ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }
}
