package ca.solredor.creaservice.core.other;

// This is to determine the current state of the storage object
public enum StorageState {
    /**
     * The two full states keep the guest and consumer cases apart.
     */
    GuestFull,
    ConsumerFull,
    NotFull,
}
