/*
 * Builds a RecyclerView list for the extra sections of a property details screen: multimedia
 * links, live streams, open houses and realtors. Each setter stores one section's list in a
 * SparseArray keyed by a section index and redraws the whole adapter. mapToFlat turns the stored
 * sections into one flat list of models and puts a header model before each non-empty section.
 * getItemCount, getItemViewType and onBindViewHolder each rebuild that flat list, and each model's
 * cell type picks the holder that onCreateViewHolder builds and whose setupView binds it. The
 * constructor flag decides whether the realtors section comes first or last.
 */
package ca.solredor.realtor.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.OpenHouse;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.MediaPreviewActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.OpenHouseScheduleView;
import ca.solredor.realtor.views.RowRealtorView;

import java.util.ArrayList;
import java.util.List;

public class PropertyDetailsExtraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cell type codes returned by Model.getCellType and matched in onCreateViewHolder, so each
     * value must stay distinct.
     */
    private static int CELL_TYPE_LOADING = 0;
    private static int CELL_TYPE_HEADER = 1;
    private static int CELL_TYPE_MULTIMEDIA = 2;
    private static int CELL_TYPE_OPENHOUSE = 3;
    private static int CELL_TYPE_REALTOR = 4;

    /**
     * Maps a section index to that section's list: models, or URL strings for multimedia.
     * SparseArray walks its keys in ascending order, so the index values below set the display
     * order of sections. A section whose setter was never called has no key and does not appear.
     */
    private SparseArray<List> sectionDictionary = new SparseArray<>();
    /**
     * Default order puts multimedia at 0 and realtors at 3, which shows realtors last.
     */
    private int REALTORS_SECTION_INDEX = 3;
    private int OPENHOUSE_SECTION_INDEX = 2;
    private int LIVESTREAM_SECTION_INDEX = 1;
    private int MULTIMEDIA_SECTION_INDEX = 0;
    private boolean reverse;

    public PropertyDetailsExtraAdapter(boolean show_real_estate_professional_on_top) {
        //If we are a "REALTOR\u00AE estate professional property", we put the Realtors section at the top
        //else we put it at the bottom
        if(show_real_estate_professional_on_top) {
            // Reversed order puts realtors first. The setters store lists under these values, so
            // they are fixed here before any setter can run.
            REALTORS_SECTION_INDEX = 0;
            OPENHOUSE_SECTION_INDEX = 1;
            LIVESTREAM_SECTION_INDEX = 2;
            MULTIMEDIA_SECTION_INDEX = 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the cell type from getItemViewType; any other value makes this method return
        // null.
        if (viewType == CELL_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_details_extra_loading, parent, false);

            return new LoadingViewHolder(view);
        } else if (viewType == CELL_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_detail_header, parent, false);

            return new HeaderViewHolder(view);
        } else if (viewType == CELL_TYPE_MULTIMEDIA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_property_details_extra_multimedia, parent, false);

            return new MultimediaViewHolder(view);
        } else if (viewType == CELL_TYPE_OPENHOUSE) {
            // Open house and realtor rows are built in code instead of being inflated from a
            // layout.
            View view = new OpenHouseScheduleView(parent.getContext(), parent);

            return new OpenHouseViewHolder(view);
        } else if (viewType == CELL_TYPE_REALTOR) {
            View view = new RowRealtorView(parent.getContext(), false);

            return new RealtorViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The flat list is rebuilt here, so position indexes the same sequence that getItemCount
        // and getItemViewType produced, provided no setter ran in between.
        List<Model> models = mapToFlat();
        // Each holder was created from the cell type of the model at this position, so the model
        // cast in each branch matches the holder's type.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).setupView((LoadingModel) models.get(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setupView((HeaderModel) models.get(position));
        } else if (holder instanceof RealtorViewHolder) {
            ((RealtorViewHolder) holder).setupView((RealtorModel) models.get(position));
        } else if (holder instanceof OpenHouseViewHolder) {
            ((OpenHouseViewHolder) holder).setupView((OpenHouseModel) models.get(position));
        } else if (holder instanceof MultimediaViewHolder) {
            ((MultimediaViewHolder) holder).setupView((MultimediaModel) models.get(position));
        }
    }

    /**
     * Replacing a section's list redraws every row. An empty realtor list shows a loading cell
     * instead of hiding the section.
     */
    public void setRealtors(List<RealtorModel> realtorModels) {
        sectionDictionary.put(REALTORS_SECTION_INDEX, realtorModels);

        notifyDataSetChanged();
    }

    public void setLiveStreams(List<OpenHouseModel> liveStreamModels) {
        sectionDictionary.put(LIVESTREAM_SECTION_INDEX, liveStreamModels);

        notifyDataSetChanged();
    }

    public void setOpenHouses(List<OpenHouseModel> openHouseModels) {
        sectionDictionary.put(OPENHOUSE_SECTION_INDEX, openHouseModels);

        notifyDataSetChanged();
    }

    /**
     * MultimediaModel reads the URLs by position in the order audio, video, sales, photos, map. An
     * empty list hides the section.
     */
    public void setMultimedia(List<String> multimediaModels) {
        sectionDictionary.put(MULTIMEDIA_SECTION_INDEX, multimediaModels);

        notifyDataSetChanged();
    }

    /**
     * With the default indexes, five multimedia URLs, two open houses, an empty realtor list and
     * no live streams set, the keys are 0, 2 and 3. The result is header, multimedia, header, open
     * house, open house, loading: six items.
     */
    private List<Model> mapToFlat() {
        List<Model> output = new ArrayList<>();
        for (int i = 0; i < sectionDictionary.size(); i++) {
            int section_id = sectionDictionary.keyAt(i);
            // The multimedia section is a single cell holding all URLs, not one cell per URL.
            if (section_id == MULTIMEDIA_SECTION_INDEX) {
                List<String> multimediaData = sectionDictionary.get(section_id, new ArrayList<String>());
                if (!multimediaData.isEmpty()) {
                    // Heading strings are resource identifiers that HeaderViewHolder hands to
                    // CREAResourceTextView.setResourceId.
                    output.add(new HeaderModel("1890"));
                    output.add(new MultimediaModel(multimediaData));
                }
            } else if (section_id == LIVESTREAM_SECTION_INDEX) {
                List<OpenHouseModel> liveStreamData = sectionDictionary.get(section_id, new ArrayList<OpenHouseModel>());

                if (!liveStreamData.isEmpty()) {
                    output.add(new HeaderModel("4325"));
                    output.addAll(liveStreamData);
                }
            } else if (section_id == OPENHOUSE_SECTION_INDEX) {
                List<OpenHouseModel> openHouseData = sectionDictionary.get(section_id, new ArrayList<OpenHouseModel>());
                if (!openHouseData.isEmpty()) {
                    output.add(new HeaderModel("1765"));
                    output.addAll(openHouseData);
                }
            } else if (section_id == REALTORS_SECTION_INDEX) {
                List<Model> realtorData = sectionDictionary.get(section_id, new ArrayList<Model>());
                // Realtors differ from the other sections: an empty list adds a loading cell with
                // no header, while the other empty sections add nothing.
                if (realtorData.isEmpty()) {
                    output.add(new LoadingModel(section_id));
                } else {
                    output.add(new HeaderModel("2018"));
                    output.addAll(realtorData);
                }
            }
        }
        return output;
    }

    @Override
    public int getItemCount() {
        // The flat list is rebuilt on every call, so the cost grows with the total number of rows.
        return mapToFlat().size();
    }

    @Override
    public int getItemViewType(int position) {
        return mapToFlat().get(position).getCellType();
    }

    /**
     * Base model whose cell type is used as the RecyclerView view type.
     */
    private static abstract class Model {
        private int cellType;

        public Model(int cellType) {
            this.cellType = cellType;
        }

        public int getCellType() {
            return cellType;
        }
    }

    /**
     * Placeholder row shown while the realtor list is empty. It records the section it stands for.
     */
    public static class LoadingModel extends Model {
        int sectionId;

        public LoadingModel(int sectionId) {
            super(CELL_TYPE_LOADING);
            this.sectionId = sectionId;
        }
    }

    /**
     * Holds a string resource identifier, not text to display.
     */
    public static class HeaderModel extends Model {
        String headingResId;

        public HeaderModel(String heading) {
            super(CELL_TYPE_HEADER);
            this.headingResId = heading;
        }
    }

    /**
     * Everything RowRealtorView.setRealtor needs for one realtor row, including the click listener
     * it passes along.
     */
    public static class RealtorModel extends Model {
        Individual realtor;
        RowRealtorView.RealtorClickListener realtorClickListener;
        Listing property;

        public RealtorModel(Individual realtor, RowRealtorView.RealtorClickListener realtorClickListener, Listing property) {
            super(CELL_TYPE_REALTOR);
            this.realtor = realtor;
            this.realtorClickListener = realtorClickListener;
            this.property = property;
        }
    }

    /**
     * One schedule row. Both open houses and live streams use it, so the two sections share the
     * open-house cell type and view.
     */
    public static class OpenHouseModel extends Model {
        OpenHouse openHouse;
        Listing property;

        public OpenHouseModel(OpenHouse openHouse, Listing property) {
            super(CELL_TYPE_OPENHOUSE);
            this.openHouse = openHouse;
            this.property = property;
        }
    }

    public static class MultimediaModel extends Model {
        String mAudioURL;
        String mVideoURL;
        String mSalesURL;
        String mPhotosURL;
        String mMapURL;

        /**
         * The list needs at least five entries: index 0 audio, 1 video, 2 sales, 3 photos, 4 map.
         * A null entry hides the matching button.
         */
        public MultimediaModel(List<String> data) {
            super(CELL_TYPE_MULTIMEDIA);
            this.mAudioURL = data.get(0);
            this.mVideoURL = data.get(1);
            this.mSalesURL = data.get(2);
            this.mPhotosURL = data.get(3);
            this.mMapURL = data.get(4);
        }
    }

    /**
     * Typed base holder. Each subclass fixes the type parameter, and setupView takes that model
     * type.
     */
    abstract class BaseViewHolder<Model> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setupView(Model model);
    }

    class LoadingViewHolder extends BaseViewHolder<LoadingModel> {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The loading layout needs no binding.
         */
        @Override
        public void setupView(LoadingModel model) {

        }
    }

    class HeaderViewHolder extends BaseViewHolder<HeaderModel> {
        CREAResourceTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The root view of the header layout is itself the CREAResourceTextView.
            headerText = (CREAResourceTextView) itemView;
        }

        @Override
        public void setupView(HeaderModel model) {
            headerText.setResourceId(model.headingResId);
        }
    }

    class RealtorViewHolder extends BaseViewHolder<RealtorModel> {
        public RealtorViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * itemView is the RowRealtorView created in onCreateViewHolder, so the cast holds.
         */
        @Override
        public void setupView(RealtorModel model) {
            ((RowRealtorView) itemView).setRealtor(model.realtor, model.property, model.realtorClickListener);
        }
    }

    class OpenHouseViewHolder extends BaseViewHolder<OpenHouseModel> {

        public OpenHouseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setupView(OpenHouseModel model) {
            ((OpenHouseScheduleView) itemView).setData(model.property, model.openHouse);
        }
    }

    /**
     * The last bound URLs are kept in fields because the click listeners are attached once in the
     * constructor and must read whichever model was bound most recently.
     */
    class MultimediaViewHolder extends BaseViewHolder<MultimediaModel> {
        private String mAudioURL;
        private String mVideoURL;
        private String mSalesURL;
        private String mPhotosURL;
        private String mMapURL;

        private LinearLayout mMultimediaAudio;
        private LinearLayout mMultimediaVideo;
        private LinearLayout mMultimediaSales;
        private LinearLayout mMultimediaPhotos;
        private LinearLayout mMultimediaMap;

        public MultimediaViewHolder(View itemView) {
            super(itemView);

            mMultimediaAudio = (LinearLayout) itemView.findViewById(R.id.property_multimedia_audio);
            mMultimediaVideo = (LinearLayout) itemView.findViewById(R.id.property_multimedia_video);
            mMultimediaSales = (LinearLayout) itemView.findViewById(R.id.property_multimedia_sales);
            mMultimediaPhotos = (LinearLayout) itemView.findViewById(R.id.property_multimedia_photos);
            mMultimediaMap = (LinearLayout) itemView.findViewById(R.id.property_multimedia_map);

            // Each button opens MediaPreviewActivity with its URL under "extra_media_url" and then
            // logs an analytics screen event. A click while that URL is null does nothing.
            mMultimediaAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAudioURL != null) {
                        Intent intent = new Intent(itemView.getContext(), MediaPreviewActivity.class);
                        intent.putExtra("extra_media_url", mAudioURL);
                        itemView.getContext().startActivity(intent);

                        CREAAnalytics.getInstance(itemView.getContext()).screen("REALTOR\u00ae's Multimedia links clicked: Audio");
                    }
                }
            });

            mMultimediaVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mVideoURL != null) {
                        Intent intent = new Intent(itemView.getContext(), MediaPreviewActivity.class);
                        intent.putExtra("extra_media_url", mVideoURL);
                        itemView.getContext().startActivity(intent);
                        CREAAnalytics.getInstance(itemView.getContext()).screen("REALTOR\u00ae's Multimedia links clicked: Video Tour");
                    }
                }
            });

            mMultimediaSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSalesURL != null) {
                        Intent intent = new Intent(itemView.getContext(), MediaPreviewActivity.class);
                        intent.putExtra("extra_media_url", mSalesURL);
                        itemView.getContext().startActivity(intent);

                        CREAAnalytics.getInstance(itemView.getContext()).screen("REALTOR\u00ae's Multimedia links clicked: Sales Brochure");
                    }
                }
            });

            mMultimediaPhotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPhotosURL != null) {
                        Intent intent = new Intent(itemView.getContext(), MediaPreviewActivity.class);
                        intent.putExtra("extra_media_url", mPhotosURL);
                        itemView.getContext().startActivity(intent);

                        CREAAnalytics.getInstance(itemView.getContext()).screen("REALTOR\u00ae's Multimedia links clicked: Additional Pictures");
                    }
                }
            });

            mMultimediaMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMapURL != null) {
                        Intent intent = new Intent(itemView.getContext(), MediaPreviewActivity.class);
                        intent.putExtra("extra_media_url", mMapURL);
                        itemView.getContext().startActivity(intent);

                        CREAAnalytics.getInstance(itemView.getContext()).screen("REALTOR\u00ae's Multimedia links clicked: Map");
                    }
                }
            });
        }

        @Override
        public void setupView(MultimediaModel model) {
            // These fields are what the click listeners read. Rebinding a recycled holder updates
            // where each button leads.
            mAudioURL = model.mAudioURL;
            mVideoURL = model.mVideoURL;
            mSalesURL = model.mSalesURL;
            mPhotosURL = model.mPhotosURL;
            mMapURL = model.mMapURL;

            // Visibility changes only when at least one of audio, video, sales or photos is
            // non-null. If all four are null, every button keeps the visibility it already had,
            // even when a map URL is present.
            if (mAudioURL != null || mVideoURL != null || mSalesURL != null || mPhotosURL != null) {
                mMultimediaAudio.setVisibility(mAudioURL == null ? View.GONE : View.VISIBLE);
                mMultimediaVideo.setVisibility(mVideoURL == null ? View.GONE : View.VISIBLE);
                mMultimediaSales.setVisibility(mSalesURL == null ? View.GONE : View.VISIBLE);
                mMultimediaPhotos.setVisibility(mPhotosURL == null ? View.GONE : View.VISIBLE);
                mMultimediaMap.setVisibility(mMapURL == null ? View.GONE : View.VISIBLE);
            }
        }
    }
}
