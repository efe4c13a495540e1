/*
 * Shows a property's detail table in a RecyclerView as one list of models: section headers, label
 * and value rows, and a toggle for measurement units. Callers fill the list with
 * addPropertyDetails or addBuildingDetails, each of which adds a header first, or with add, and
 * empty it with clear. Each model's getType gives the view type that selects the holder in
 * onCreateViewHolder and the setupView that binds it. None of these mutators notify the adapter,
 * so the caller must request a refresh after changing the data.
 */
package ca.solredor.realtor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.ToggleTabView;

import java.util.ArrayList;
import java.util.List;

public class PropertyDetailsTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must match what each model's getType returns: header 0, row 1, toggle 2.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int ROW_MEASUREMENT_TOGGLE = 2;

    private List<Model> data;

    public PropertyDetailsTableAdapter() {
        data = new ArrayList<>();
    }

    /**
     * Appends and never replaces, so a second call adds another header and another set of rows.
     */
    public void addPropertyDetails(List<RowModel> data) {
        this.data.add(new HeaderModel("1186"));
        this.data.addAll(data);
    }

    public void addBuildingDetails(List<RowModel> data) {
        this.data.add(new HeaderModel("1164"));
        this.data.addAll(data);
    }

    public void add(Model model) {
        data.add(model);
    }

    public void clear() {
        data.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns the model's getType value.
        if (viewType == HEADER_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_detail_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == ROW_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_detail_row, parent, false);
            return new RowViewHolder(v);
        } else if (viewType == ROW_MEASUREMENT_TOGGLE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_detail_measurments, parent, false);
            return new MeasurementToggleViewHolder(v);
        }

        // An unknown view type returns null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setupView((HeaderModel) data.get(position));
        } else if (holder instanceof RowViewHolder) {
            ((RowViewHolder) holder).setupView((RowModel) data.get(position));
        } else if (holder instanceof MeasurementToggleViewHolder) {
            ((MeasurementToggleViewHolder) holder).setupView((MeasurementToggleModel) data.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    /**
     * Each subclass returns a literal that must equal one of the type constants above.
     */
    public static abstract class Model {
        abstract int getType();
    }

    /**
     * string is either a resource identifier or literal text, as isText says. The one-argument
     * constructor treats it as a resource identifier.
     */
    public static class HeaderModel extends Model {
        String string;
        boolean isText;

        public HeaderModel(String string) {
            this.string = string;
            this.isText = false;
        }

        public HeaderModel(String string, boolean isText) {
            this.string = string;
            this.isText = isText;
        }

        int getType() {
            return 0;
        }
    }

    /**
     * The left label follows the same resource-or-text rule as HeaderModel. The right value is
     * always shown as literal text.
     */
    public static class RowModel extends Model {

        String stringLeft;
        boolean isLeftText;
        String valueRight;

        public RowModel(String stringLeft, String valueRight) {
            this.stringLeft = stringLeft;
            this.isLeftText = false;
            this.valueRight = valueRight;
        }

        public RowModel(String stringLeft, boolean isText, String valueRight) {
            this.stringLeft = stringLeft;
            this.isLeftText = isText;
            this.valueRight = valueRight;
        }

        int getType() {
            return 1;
        }
    }

    /**
     * The tab labels are resource identifier strings. selectedIndex is the tab handed to
     * ToggleTabView.setInitTab when the row is bound.
     */
    public static class MeasurementToggleModel extends Model {
        ToggleTabView.ToggleTabListener tabListener;
        String leftTabTextResId;
        String rightTabTextResId;

        int selectedIndex;

        public MeasurementToggleModel(ToggleTabView.ToggleTabListener tabListener, String leftTabTextResId, String rightTabTextResId, int selectedIndex) {
            this.tabListener = tabListener;
            this.leftTabTextResId = leftTabTextResId;
            this.rightTabTextResId = rightTabTextResId;
            this.selectedIndex = selectedIndex;
        }

        int getType() {
            return 2;
        }
    }

    abstract class BaseViewHolder<Model> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setupView(Model model);
    }

    class HeaderViewHolder extends BaseViewHolder<HeaderModel> {
        CREAResourceTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerText = (CREAResourceTextView) itemView;
        }

        public void setupView(HeaderModel model) {
            // When isText is true the string is shown as is; otherwise it is looked up as a
            // resource identifier.
            if (model.isText) {
                headerText.setText(model.string);
            } else {
                headerText.setResourceId(model.string);
            }
        }
    }

    class RowViewHolder extends BaseViewHolder<RowModel> {
        CREAResourceTextView left;
        TextView right;

        public RowViewHolder(View itemView) {
            super(itemView);

            left = (CREAResourceTextView) itemView.findViewById(R.id.property_detail_row_left);
            right = (TextView) itemView.findViewById(R.id.property_detail_row_right);
        }

        public void setupView(RowModel model) {
            if (model.isLeftText) {
                left.setText(model.stringLeft);
            } else {
                left.setResourceId(model.stringLeft);
            }
            // The right value is set as plain text, with no resource lookup.
            right.setText(model.valueRight);
        }
    }

    class MeasurementToggleViewHolder extends BaseViewHolder<MeasurementToggleModel> {
        ToggleTabView tabView;

        public MeasurementToggleViewHolder(View itemView) {
            super(itemView);

            tabView = (ToggleTabView) itemView.findViewById(R.id.property_measurements_toggle_tab);

        }

        /**
         * Each tab label is looked up from the model's resource identifier with
         * CREAUtils.getStringByResourceID, which is also given the imperial or metric button
         * string resource.
         */
        public void setupView(MeasurementToggleModel model) {
            tabView.setToggleTabText(CREAUtils.getStringByResourceID(itemView.getContext(), model.leftTabTextResId, R.string.details_property_measurements_imperial_button),
                    CREAUtils.getStringByResourceID(itemView.getContext(), model.rightTabTextResId, R.string.details_property_measurements_metric_button));
            tabView.setInitTab(model.selectedIndex);
            tabView.setToggleTabListener(model.tabListener);
        }
    }
}
