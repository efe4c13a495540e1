package ca.solredor.creaservice.core.enums;

import ca.solredor.creaservice.R;

/**
 * Sale, rent or both, as sent in TransactionTypeId. The order of the constants is the order of
 * the app's sale/rent/both choices, which index them by ordinal.
 */
public enum TransactionTypeId {
    FOR_SALE(R.string.transaction_type_for_sale, "2"),
    FOR_RENT(R.string.transaction_type_for_rent, "3"),
    FOR_BOTH(R.string.transaction_type_for_both, "1");

    private int name;
    private String value;

    TransactionTypeId(int name, String value) {
        this.name = name;
        this.value = value;
    }

    public int getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
