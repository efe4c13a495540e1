package ca.solredor.realtor;

/**
 * Holds a permission name string as a compile-time constant.
 */
public final class Manifest {
    public static final class permission {
        //This is the C2D Messaging Permission corresponding to our application
        public static final String C2D_MESSAGE = "ca.solredor.realtor.permission.C2D_MESSAGE";
    }
}
