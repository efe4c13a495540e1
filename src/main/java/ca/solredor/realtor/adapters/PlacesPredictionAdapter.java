/*
 * Lists place predictions followed, when there is search history, by a "History" header row and
 * the saved searches, all in one RecyclerView. getItemViewType splits positions into type 1 for
 * predictions, type 2 for the header at index predictions.size() and type 0 for history;
 * onCreateViewHolder and onBindViewHolder both switch on these codes. Clicks go through the
 * holder's position-based listener to the adapter's onItemClick, which receives the Prediction or
 * Search itself rather than a position.
 */
package ca.solredor.realtor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.placesapi.Prediction;
import ca.solredor.realtor.R;

import java.util.ArrayList;
import java.util.List;

public class PlacesPredictionAdapter extends RecyclerView.Adapter<PlacesPredictionAdapter.ViewHolder> {

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView predictionName;
		public onItemClick mListener;

		public ViewHolder(View v, onItemClick listener) {
			super(v);
			mListener = listener;
			predictionName = (TextView) v.findViewById(R.id.search_prediction_name);
			v.setOnClickListener(this);

		}

		/**
		 * Header holder: it binds the history layout's text view and registers no click listener,
		 * so the History row does not respond to clicks.
		 */
		public ViewHolder(View v) {
			super(v);
			predictionName = (TextView) v.findViewById(R.id.history_name_text);

		}

		@Override
		public void onClick(View v) {
			mListener.onItemClick(v, getLayoutPosition());

		}

		public interface onItemClick {
			void onItemClick(View v, int position);

		}
	}

	private ArrayList<Prediction> predictions;
	private List<Search> searchHistory;
	public onItemClick mListener_prediction;

	public PlacesPredictionAdapter(ArrayList<Prediction> predictions, onItemClick listener,
			List<Search> search) {
		this.predictions = predictions;
		this.searchHistory = search;
		mListener_prediction = listener;
	}

	@Override
	public PlacesPredictionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View prediction = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_places_prediction, parent, false);
		View history = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_name, parent, false);

		switch (viewType) {
			case 0:
				return new ViewHolder(prediction, new ViewHolder.onItemClick() {
					@Override
					public void onItemClick(View view, int position) {
						// History rows start one past the header, so with 3 predictions, position
						// 5 maps to searchHistory index 1.
						mListener_prediction.onItemClick(searchHistory.get(position - predictions.size() - 1));
					}
				});
			case 1:
				return new ViewHolder(prediction, new ViewHolder.onItemClick() {
					@Override
					public void onItemClick(View view, int position) {
						mListener_prediction.onItemClick(predictions.get(position));
					}
				});
			case 2:
				return new ViewHolder(history);
			default:
				return new ViewHolder(prediction, new ViewHolder.onItemClick() {
					@Override
					public void onItemClick(View view, int position) {
						mListener_prediction.onItemClick(searchHistory.get(position - predictions.size() - 1));
					}
				});
		}

	}

	@Override
	public int getItemViewType(int position) {

		// With 3 predictions and 2 searches, positions 0 to 2 are type 1, position 3 is type 2,
		// and positions 4 and 5 are type 0.
		if (position < predictions.size()) {
			return 1;
		}
		else if (position == predictions.size()) {
			return 2;
		}
		else {
			return 0;
		}

	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		switch (getItemViewType(position)) {

			case 0:
				holder.predictionName.setText(searchHistory.get((position - predictions.size() - 1)).searchName);
				break;
			case 1:
				holder.predictionName.setText(predictions.get(position).getName() + "  " + predictions.get(position).getCity());
				break;
			case 2:
				holder.predictionName.setText("History");
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemCount() {
		// The header row is counted only when history is non-empty; with no history the count
		// equals the number of predictions, so types 2 and 0 are never requested.
		return predictions.size() + (searchHistory.size() > 0 ? searchHistory.size() + 1 : 0);
	}

	public interface onItemClick {
		void onItemClick(Prediction p);

		void onItemClick(Search s);
	}
}
