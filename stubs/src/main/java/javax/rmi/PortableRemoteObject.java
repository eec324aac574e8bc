// Stand-in for javax.rmi.PortableRemoteObject (the RMI-IIOP API left Java in version 11; the served
// javax.rmi API jars need a CORBA ORB to work): narrow checks and casts an object bound in the in-process
// naming context.
package javax.rmi;

public class PortableRemoteObject {
    public static Object narrow(Object narrowFrom, Class narrowTo) {
        if (narrowFrom != null && !narrowTo.isInstance(narrowFrom)) {
            throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
        }
        return narrowFrom;
    }
}
