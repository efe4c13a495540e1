/*
 * Shows a tree of quick-filter items as one flat RecyclerView list, with a checkbox row or a
 * spinner row for each node depending on the item's class. setFirstItem flattens the tree,
 * getItemViewType maps each item class to a number, and onCreateViewHolder turns that number back
 * into the matching holder. Each holder's setItemModel copies the item's stored state into its
 * views. Input flows back the other way: holders write checked flags, dates and indexes into the
 * item, then report through its OnItemValueChangedListener, where null means cleared.
 */
package ca.solredor.realtor.adapters;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.DialogListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogNewListings;
import ca.solredor.realtor.utils.DialogOpenHouses;
import ca.solredor.realtor.views.CREAResourceCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-row state of its own, so a recycled holder can be rebound to any item of its class
 * and show it correctly.
 */
public class QuickFilterAdapter extends RecyclerView.Adapter<QuickFilterAdapter.QuickFilterBaseViewHolder<QuickFilterAdapter.ItemTypeBase>> {

    /**
     * The root comes first, then its descendants in getAllChildren order; indexes here are the
     * adapter positions.
     */
    List<ItemTypeBase> flatList = new ArrayList<>();
    private ItemTypeBase rootItem;

    /**
     * Replaces the whole list and redraws every row; passing null empties it. The list is a
     * snapshot, so children added to the tree later show up only after another call. Root R with
     * children A and B, where A has child A1, gives R, A, B, A1.
     */
    public void setFirstItem(ItemTypeBase rootItem) {
        this.rootItem = rootItem;
        flatList.clear();
        if (this.rootItem != null) {
            flatList.add(this.rootItem);
            flatList.addAll(this.rootItem.getAllChildren());
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Both checkbox
     * holders share one layout, as do the two single-spinner holders.
     */
    @Override
    public QuickFilterBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is the item category from getItemViewType, which decides the holder
        if (viewType == 0)
            return new BooleanTypeToDateRangeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_filter_checkbox, parent, false));
        else if (viewType == 1)
            return new BooleanTypeToDateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_filter_checkbox, parent, false));
        else if (viewType == 2)
            return new SpinnerTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_filter_spinner, parent, false));
        else if (viewType == 3)
            return new MinMaxSpinnerTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_filter_min_max_spinner, parent, false));
        else if (viewType == 4)
            return new SimpleSpinnerTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quick_filter_spinner, parent, false));

        // Reached for any view type outside 0 to 4, such as the -1 from getItemViewType.
        return null;
    }

    /**
     * The holder's setItemModel resets every view from the item, so nothing from the previous
     * binding is kept.
     */
    @Override
    public void onBindViewHolder(QuickFilterBaseViewHolder<ItemTypeBase> holder, int position) {
        ItemTypeBase item = flatList.get(position);
        holder.setItemModel(item);
    }

    @Override
    public int getItemCount() {
        return flatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item category has its own view type, so a holder is only rebound to an item of
        // the class it was built for. onCreateViewHolder relies on these values.
        ItemTypeBase item = flatList.get(position);
        // The five item classes each extend ItemTypeBase directly, so at most one check matches
        // and their order does not matter.
        if (item instanceof ItemTypeBooleanReturnsDateRange)
            return 0;
        else if (item instanceof ItemTypeBooleanReturnsDate)
            return 1;
        else if (item instanceof ItemTypeSpinnerReturnsLookupItem)
            return 2;
        else if (item instanceof ItemTypeSpinnerReturnsLookupItemPair)
            return 3;
        else if (item instanceof ItemTypeSpinnerReturnsInteger)
            return 4;
        // Returned for any other ItemTypeBase subclass.
        return -1;
    }

    /**
     * Receives the new value together with the item. The holders pass null when a checkbox filter
     * is cleared or its dialog is cancelled.
     */
    public interface OnItemValueChangedListener<T> {
        void onValueChanged(T newValue, ItemTypeBase<T> item);
    }

    /**
     * A node of the filter tree. Subclasses choose the value type T and supply isVisible, which
     * every holder checks both when binding and before reacting to input, so a hidden row ignores
     * events.
     */
    public static abstract class ItemTypeBase<T> {

        /**
         * Resource identifier string handed to the checkbox for its label; only the first
         * constructor sets it, so spinner items leave it null.
         */
        protected String resId;
        /**
         * Spinner adapters. adapterSecondary is only set by the three-argument constructor, which
         * the min/max item uses.
         */
        protected ArrayAdapter adapter;
        protected ArrayAdapter adapterSecondary;
        /**
         * Spinner positions kept here so a rebound holder can restore its selection; both start at
         * 0.
         */
        protected int selectedIndex;
        protected int selectedSecondaryIndex;
        /**
         * Must be non-null: setValue and every holder callback call it without a check.
         */
        protected OnItemValueChangedListener<T> onItemValueChangedListener;
        /**
         * Null until setChildren is called.
         */
        private List<ItemTypeBase> children;
        /**
         * Only written by setValue; the holders notify the listener directly and leave this field
         * unchanged.
         */
        private T value;

        public ItemTypeBase(String resId, OnItemValueChangedListener<T> onItemValueChangedListener) {
            this.resId = resId;
            this.onItemValueChangedListener = onItemValueChangedListener;
        }

        public ItemTypeBase(ArrayAdapter adapter, OnItemValueChangedListener<T> onItemValueChangedListener) {
            this.adapter = adapter;
            this.onItemValueChangedListener = onItemValueChangedListener;
        }

        public ItemTypeBase(ArrayAdapter adapter, ArrayAdapter adapterSecondary, OnItemValueChangedListener<T> onItemValueChangedListener) {
            this.adapter = adapter;
            this.adapterSecondary = adapterSecondary;
            this.onItemValueChangedListener = onItemValueChangedListener;
        }

        /**
         * Stores the value, then notifies the listener and hands it this item.
         */
        public void setValue(T value) {
            this.value = value;
            onItemValueChangedListener.onValueChanged(this.value, this);
        }

        public abstract boolean isVisible();

        public T getValue() {
            return value;
        }

        public ArrayAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(ArrayAdapter adapter) {
            this.adapter = adapter;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedSecondaryIndex() {
            return selectedSecondaryIndex;
        }

        public void setSelectedSecondaryIndex(int selectedSecondaryIndex) {
            this.selectedSecondaryIndex = selectedSecondaryIndex;

        }

        public ArrayAdapter getAdapterSecondary() {
            return adapterSecondary;
        }

        public String getResId() {
            return resId;
        }

        public List<ItemTypeBase> getChildren() {
            return children;
        }

        /**
         * Replaces any earlier children with a new list. Calling it with no arguments or with null
         * leaves an empty list, not null.
         */
        public void setChildren(ItemTypeBase... children) {
            this.children = new ArrayList<>();
            if (children != null && children.length > 0)
                Collections.addAll(this.children, children);
        }

        /**
         * Collects descendants by taking all direct children first, then each child's own
         * descendants in turn. For children A and B, where A has child A1 and B has child B1, the
         * result is A, B, A1, B1; the rows appear in this same order.
         */
        private List<ItemTypeBase> getAllChildren() {

            List<ItemTypeBase> children = this.children;
            List<ItemTypeBase> allChildren = new ArrayList<>();

            if (children != null) {
                allChildren.addAll(children);

                for (ItemTypeBase child : children) {
                    if (child != null)
                        allChildren.addAll(child.getAllChildren());
                }
            }
            return allChildren;
        }

        /**
         * Returns the last entry in getAllChildren order, or this item when it has none. In the A,
         * B, A1, B1 example it returns B1. If only A had a child A1, it would return A1, not B.
         */
        public ItemTypeBase getLastChildInTree() {
            List<ItemTypeBase> allChildren = getAllChildren();
            if (allChildren != null && allChildren.size() > 0)
                return allChildren.get(allChildren.size() - 1);
            return this;
        }
    }

    /**
     * Checkbox item whose value is a start and end date pair. The checked flag and both dates are
     * set together only when its dialog is accepted.
     */
    public static abstract class ItemTypeBooleanReturnsDateRange extends ItemTypeBase<Pair<Date, Date>> {

        private boolean checked = false;
        private Date startDate;
        private Date endDate;

        public ItemTypeBooleanReturnsDateRange(String resId, OnItemValueChangedListener<Pair<Date, Date>> onItemValueChangedListener) {
            super(resId, onItemValueChangedListener);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
    }

    /**
     * Checkbox item whose value is a single start date chosen in a dialog.
     */
    public static abstract class ItemTypeBooleanReturnsDate extends ItemTypeBase<Date> {

        private boolean checked = false;
        private Date startDate;

        public ItemTypeBooleanReturnsDate(String resId, OnItemValueChangedListener<Date> onItemValueChangedListener) {
            super(resId, onItemValueChangedListener);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

    }

    /**
     * Spinner item that reports the selected adapter entry as a LookupItem.
     */
    public static abstract class ItemTypeSpinnerReturnsLookupItem extends ItemTypeBase<LookupItem> {
        public ItemTypeSpinnerReturnsLookupItem(ArrayAdapter adapter, OnItemValueChangedListener<LookupItem> onItemValueChangedListener) {
            super(adapter, onItemValueChangedListener);
        }
    }

    /**
     * Spinner item that reports the selected position instead of the entry.
     */
    public static abstract class ItemTypeSpinnerReturnsInteger extends ItemTypeBase<Integer> {
        public ItemTypeSpinnerReturnsInteger(ArrayAdapter adapter, OnItemValueChangedListener<Integer> onItemValueChangedListener) {
            super(adapter, onItemValueChangedListener);
        }
    }

    /**
     * Two-spinner item: adapterMin becomes the primary adapter and adapterMax the secondary one.
     */
    public static abstract class ItemTypeSpinnerReturnsLookupItemPair extends ItemTypeBase<Pair<LookupItem, LookupItem>> {
        public ItemTypeSpinnerReturnsLookupItemPair(ArrayAdapter adapterMin, ArrayAdapter adapterMax, OnItemValueChangedListener<Pair<LookupItem, LookupItem>> onItemValueChangedListener) {
            super(adapterMin, adapterMax, onItemValueChangedListener);
        }
    }

    /**
     * Inner (non-static), so it can only be created through an adapter instance; each subclass
     * binds one item class.
     */
    public abstract class QuickFilterBaseViewHolder<T> extends RecyclerView.ViewHolder {
        public QuickFilterBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void setItemModel(T itemModel);

        // Hidden rows are collapsed to zero size so they take no space in the list
        public void setVisibility(boolean visibility) {
            // The row was inflated against the RecyclerView parent, so its layout params are
            // RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility) {
                // Restores the size and 3 dp margins on every side, because a recycled holder may
                // still carry the zero size from a hidden item.
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(CREAUtils.dpToPx(3), CREAUtils.dpToPx(3), CREAUtils.dpToPx(3), CREAUtils.dpToPx(3));
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.setMargins(0,0,0,0);
            }
            // Reassigning the params makes the row lay out again with the new size.
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Checkbox row for ItemTypeBooleanReturnsDate: checking the box opens a date dialog,
     * unchecking it clears the filter.
     */
    private class BooleanTypeToDateViewHolder extends QuickFilterBaseViewHolder<ItemTypeBooleanReturnsDate> {

        CREAResourceCheckBox checkBox;
        /**
         * Two-digit month and day and a four-digit year separated by slashes, fixed to the US
         * locale so the label does not follow the device locale.
         */
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        /**
         * Kept in a field so the dialog callbacks can read the chosen date back from it.
         */
        DialogNewListings dialogNewListingsDates;
        View root;

        public BooleanTypeToDateViewHolder(View rootView) {
            super(rootView);
            this.root = rootView;
            checkBox = (CREAResourceCheckBox) root.findViewById(R.id.quick_filter_checkbox);
        }

        @Override
        void setItemModel(final ItemTypeBooleanReturnsDate item) {

            setVisibility(item.isVisible());

            // Resets the label to the item's resource text before the checked label may overwrite
            // it.
            checkBox.setResourceId(item.getResId());
            // Removes the listener that captured the previously bound item before the box is
            // updated for this one.
            checkBox.setOnClickListener(null);
            checkBox.setChecked(item.isChecked());
            if (item.isChecked()) {
                // Needs a non-null start date whenever the item is checked; format accepts the
                // millisecond count as a Number.
                checkBox.setText(CREAUtils.getStringByResourceID(root.getContext(), "2356") + " " + dateFormatter.format(item.getStartDate().getTime()));
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when onClick runs, so unchecked here means the
                    // user just cleared it.
                    if (item.isVisible()) {
                        if (!((CREAResourceCheckBox) v).isChecked()) {
                            // Restores the plain label, dropping the date suffix.
                            checkBox.setResourceId(item.getResId());
                            item.setChecked(false);
                            item.onItemValueChangedListener.onValueChanged(null, item);
                        } else {
                            dialogNewListingsDates = new DialogNewListings(root.getContext(), new DialogListener() {
                                @Override
                                public void onDialogAccepted() {
                                    item.setChecked(true);
                                    item.setStartDate(dialogNewListingsDates.getDateFrom().getTime());
                                    // Reports the date straight to the listener, so getValue is
                                    // not updated.
                                    item.onItemValueChangedListener.onValueChanged(dialogNewListingsDates.getDateFrom().getTime(), item);
                                    checkBox.setText(CREAUtils.getStringByResourceID(root.getContext(), "2356") + " " + dateFormatter.format(dialogNewListingsDates.getDateFrom().getTime()));
                                }

                                @Override
                                public void onDialogCancelled() {
                                    // Cancelling reports null and unchecks the box again, leaving
                                    // the item's stored flag and date as they were.
                                    item.onItemValueChangedListener.onValueChanged(null, item);
                                    checkBox.toggle();
                                }
                            });
                            // Back presses and touches outside the dialog don't dismiss it.
                            dialogNewListingsDates.setCancelable(false);
                            dialogNewListingsDates.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as the single-date row, but its dialog returns a from and a to date, reported
     * together as a Pair.
     */
    private class BooleanTypeToDateRangeViewHolder extends QuickFilterBaseViewHolder<ItemTypeBooleanReturnsDateRange> {

        CREAResourceCheckBox checkBox;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        DialogOpenHouses dialogOpenHouseDates;
        View root;

        public BooleanTypeToDateRangeViewHolder(View rootView) {
            super(rootView);
            this.root = rootView;
            checkBox = (CREAResourceCheckBox) root.findViewById(R.id.quick_filter_checkbox);

        }

        @Override
        void setItemModel(final ItemTypeBooleanReturnsDateRange item) {

            setVisibility(item.isVisible());

            checkBox.setResourceId(item.getResId());
            checkBox.setOnClickListener(null);
            checkBox.setChecked(item.isChecked());
            if (item.isChecked()) {
                // The label is resource text, the start date, a second resource text, then the end
                // date, so both dates must be set while checked.
                checkBox.setText(CREAUtils.getStringByResourceID(root.getContext(), "2369") + " " + dateFormatter.format(item.getStartDate().getTime())
                        + " " + CREAUtils.getStringByResourceID(root.getContext(), "901") + " " + dateFormatter.format(item.getEndDate().getTime()));
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isVisible()) {
                        if (!((CREAResourceCheckBox) v).isChecked()) {
                            checkBox.setResourceId(item.getResId());
                            item.setChecked(false);
                            item.onItemValueChangedListener.onValueChanged(null, item);
                        } else {
                            dialogOpenHouseDates = new DialogOpenHouses(root.getContext(), new DialogListener() {
                                @Override
                                public void onDialogAccepted() {
                                    item.setChecked(true);
                                    item.setStartDate(dialogOpenHouseDates.getDateFrom().getTime());
                                    item.setEndDate(dialogOpenHouseDates.getDateTo().getTime());
                                    // The pair holds the from date first and the to date second,
                                    // in the same order as startDate and endDate.
                                    item.onItemValueChangedListener.onValueChanged(new Pair<>(dialogOpenHouseDates.getDateFrom().getTime(),
                                            dialogOpenHouseDates.getDateTo().getTime()), item);
                                    checkBox.setText(CREAUtils.getStringByResourceID(root.getContext(), "2369") + " " + dateFormatter.format(dialogOpenHouseDates.getDateFrom().getTime())
                                            + " " + CREAUtils.getStringByResourceID(root.getContext(), "901") + " " + dateFormatter.format(dialogOpenHouseDates.getDateTo().getTime()));

                                }

                                @Override
                                public void onDialogCancelled() {
                                    item.onItemValueChangedListener.onValueChanged(null, item);
                                    checkBox.toggle();
                                }
                            });
                            dialogOpenHouseDates.setCancelable(false);
                            dialogOpenHouseDates.show();
                        }
                    }
                }
            });
        }
    }


    /**
     * Two spinners sharing one item; any change reports both current selections as a Pair.
     */
    private class MinMaxSpinnerTypeViewHolder extends QuickFilterBaseViewHolder<ItemTypeBase> {

        Spinner spinnerMin, spinnerMax;
        View root;

        public MinMaxSpinnerTypeViewHolder(View rootView) {
            super(rootView);
            this.root = rootView;
            spinnerMin = (Spinner) root.findViewById(R.id.quick_filter_spinner_min);
            spinnerMax = (Spinner) root.findViewById(R.id.quick_filter_spinner_max);
        }

        @Override
        void setItemModel(final ItemTypeBase item) {

            setVisibility(item.isVisible());

            spinnerMin.setOnItemSelectedListener(null);
            // The adapter and selection are reset before the new listener is attached, so the
            // listener captures this item, not the one previously bound to the holder.
            spinnerMin.setAdapter(item.getAdapter());
            spinnerMin.setSelection(item.getSelectedIndex());
            spinnerMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (item.isVisible()) {
                        item.setSelectedIndex(i);

                        ArrayAdapter arrayAdapter = item.getAdapterSecondary();
                        if (arrayAdapter instanceof CreaSpinnerAdapter) {
                            CreaSpinnerAdapter creaSpinnerAdapter = (CreaSpinnerAdapter) arrayAdapter;
                            // Only runs when the secondary adapter is a CreaSpinnerAdapter. It
                            // passes the chosen min index with GREATER_THAN to the max adapter, or
                            // -1 when the first entry is chosen. So min index 3 passes 3, and min
                            // index 0 passes -1.
                            if (i != 0) {
                                creaSpinnerAdapter.setEnabledLimits(i, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                            } else {
                                creaSpinnerAdapter.setEnabledLimits(-1, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                            }
                        }

                        // Reads both spinners at call time, so the max side reported is whatever
                        // that spinner currently shows.
                        item.onItemValueChangedListener.onValueChanged(new Pair<>(spinnerMin.getSelectedItem(), spinnerMax.getSelectedItem()), item);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerMax.setOnItemSelectedListener(null);
            spinnerMax.setAdapter(item.getAdapterSecondary());
            spinnerMax.setSelection(item.getSelectedSecondaryIndex());
            spinnerMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (item.isVisible()) {
                        // Only the max index is stored; the limits on the max adapter are changed
                        // only from the min side.
                        item.setSelectedSecondaryIndex(i);
                        item.onItemValueChangedListener.onValueChanged(new Pair<>(spinnerMin.getSelectedItem(), spinnerMax.getSelectedItem()), item);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Single-spinner row for ItemTypeSpinnerReturnsInteger.
     */
    private class SimpleSpinnerTypeViewHolder extends QuickFilterBaseViewHolder<ItemTypeBase> {

        Spinner spinner;
        View root;

        public SimpleSpinnerTypeViewHolder(View rootView) {
            super(rootView);
            this.root = rootView;
            spinner = (Spinner) root.findViewById(R.id.quick_filter_spinner);
        }

        @Override
        void setItemModel(final ItemTypeBase item) {

            setVisibility(item.isVisible());

            spinner.setOnItemSelectedListener(null);
            spinner.setAdapter(item.getAdapter());
            spinner.setSelection(item.getSelectedIndex());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (item.isVisible()) {
                        item.setSelectedIndex(i);

                        try {
                            // Reports the position as an Integer, equal to i. Any exception from
                            // the listener is printed and swallowed, so the selection callback
                            // returns normally.
                            item.onItemValueChangedListener.onValueChanged(spinner.getSelectedItemPosition(), item);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Single-spinner row for ItemTypeSpinnerReturnsLookupItem.
     */
    private class SpinnerTypeViewHolder extends QuickFilterBaseViewHolder<ItemTypeBase> {

        Spinner spinner;
        View root;

        public SpinnerTypeViewHolder(View rootView) {
            super(rootView);
            this.root = rootView;
            spinner = (Spinner) root.findViewById(R.id.quick_filter_spinner);
        }

        @Override
        void setItemModel(final ItemTypeBase item) {

            setVisibility(item.isVisible());

            spinner.setOnItemSelectedListener(null);
            spinner.setAdapter(item.getAdapter());
            spinner.setSelection(item.getSelectedIndex());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (item.isVisible()) {
                        item.setSelectedIndex(i);

                        try {
                            // Reports the selected entry object instead of its position.
                            // Exceptions are swallowed here as in the integer row.
                            item.onItemValueChangedListener.onValueChanged(spinner.getSelectedItem(), item);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

}
