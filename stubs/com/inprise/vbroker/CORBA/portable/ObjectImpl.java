// Stands in for VisiBroker's stub base class: the OMG ObjectImpl already
// holds everything the CTEvent stubs call on it.
package com.inprise.vbroker.CORBA.portable;

public abstract class ObjectImpl extends org.omg.CORBA.portable.ObjectImpl {
}
