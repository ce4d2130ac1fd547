/*
 * Binds one inspection point's assessment picker into a recycler row. It loads the point's
 * assessment list and shows either a five-column matrix grid with axis legends or a single-column
 * list, then fills the visible one with an AssessmentAdapter. When the owning inspection list is
 * not a template, taps go to ItemClickListener, which runs AssessmentSelectCallback as a task. The
 * delete button clears the selection in its own transaction. In the list variant, fitGridHeight
 * sizes the list and is re-run on every global layout.
 */
package app.checklist.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.checklist.main.rows.AssessmentAdapter;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.VerticalTextView;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.data.helper.ISettable;
import com.dravanex.checklist.helper.TagLogger;

import java.util.ArrayList;

public class AssessmentViewHolder extends RecyclerView.ViewHolder {

	private View xLegendView;
	private View yLegendView;
	private TextView xTitleView;
	private VerticalTextView yTitleView;
	private TextView xValueView;
	private TextView yValueView;
	private GridView gridView;

	private final Button deleteButton;

	/**
	 * One logger is shared by all holders and created lazily by getLogger;
	 * AssessmentSelectCallback logs through it too.
	 */
	private static TagLogger logger;

	private final GridView listView;

	/**
	 * Kept in a field so that a rebind removes this same instance before adding it again, which
	 * leaves at most one registration from this holder.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener fitListener;

	public AssessmentViewHolder(View itemView) {
		super(itemView);
		xTitleView = (TextView) itemView.findViewById(ViewIds.x_title);
		yTitleView = (VerticalTextView) itemView.findViewById(ViewIds.y_title);
		xValueView = (TextView) itemView.findViewById(ViewIds.x_value);
		yValueView = (TextView) itemView.findViewById(ViewIds.y_value);

		gridView = (GridView) itemView.findViewById(ViewIds.grid_view);
		listView = (GridView) itemView.findViewById(ViewIds.list_view);

		xLegendView = itemView.findViewById(ViewIds.x_legend);
		yLegendView = itemView.findViewById(ViewIds.y_legend);

		deleteButton = (Button) itemView
				.findViewById(ViewIds.antwort_loeschen);

	}

	public static TagLogger getLogger() {
		if (logger == null)
			logger = new TagLogger(AssessmentViewHolder.class);
		return logger;
	}

	/**
	 * Returns false without touching the views when settable is null or its assessment list is not
	 * found. Otherwise settable must be an InspectionPoint, because it is cast without a check.
	 */
	public boolean bindAssessment(final ISettable settable,
			final BaseActivity activity) {
		if (settable == null) {
			getLogger()
					.logDebug("Object or ColumnName is NULL " + settable);
			return false;
		}

		deleteButton.setVisibility(View.GONE);
		final InspectionPoint point = ((InspectionPoint) settable);

		AssessmentList list = activity.getAssessmentDb()
				.getAssessmentList(point.GetAssessmentListId());

		if (list == null) {
			getLogger().logShouldNeverHappen("bindValues",
					"GetAssessmentList " + point.GetAssessmentListId());
			return false;
		}

		// Template lists are read-only: neither an item click listener nor a delete handler is set
		// for them.
		boolean canEditAssessment = !point.GetInspectionSection()
				.GetInspectionList().IsTemplate();

		AbsListView shownGrid = null;

		if (list.IsMatrix()) {
			xTitleView.setText(activity.getResources().getString(
					StringResources.risikomatrix_schadenshoehe));
			yTitleView.setText(activity.getResources().getString(
					StringResources.risikomatrix_eintrittswahrscheinlichkeit));

			// The axis value labels are fixed text and are not derived from the assessment list.
			xValueView.setText("8");
			yValueView.setText("1");

			xLegendView.setVisibility(View.VISIBLE);
			yLegendView.setVisibility(View.VISIBLE);

			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

			gridView.setNumColumns(5);
			shownGrid = gridView;
		} else {

			xLegendView.setVisibility(View.GONE);
			yLegendView.setVisibility(View.GONE);

			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			listView.setNumColumns(1);

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// This fixed height is a placeholder until fitGridHeight replaces it on a later global
			// layout.
			params.height = 1000;

			listView.setLayoutParams(params);

			listView.requestLayout();

			// In test runs no layout listener is registered, so the list keeps the placeholder
			// height.
			if (!CheckListApp.isTestRun()) {
				if (fitListener == null)
					fitListener = new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								fitGridHeight(listView);
							}
						};
				listView.getViewTreeObserver().removeOnGlobalLayoutListener(fitListener);
				listView.getViewTreeObserver().addOnGlobalLayoutListener(fitListener);
			}

			shownGrid = listView;
		}

		// The adapter gets a new ArrayList, so changes to it do not alter the collection returned
		// by GetAssessments.
		ArrayList<Assessment> mylist = new ArrayList<Assessment>(
				list.GetAssessments());

		final AssessmentAdapter adapter = new AssessmentAdapter(activity,
				point, mylist, list.IsMatrix(), point.GetAssessmentId(),
				canEditAssessment, false);

		shownGrid.setAdapter(adapter);

		if (canEditAssessment) {
			shownGrid
					.setOnItemClickListener(new ItemClickListener(this, activity, adapter, point, settable));
		}
		else
			shownGrid.setOnItemClickListener(null);

		if (canEditAssessment) {
			// Runs the deselect path of AssessmentSelectCallback directly on the click, without a
			// task, and redraws the adapter only after a successful commit.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					point.SetAssessmentId(null);
					try {
						activity.getAssessmentDb().setAutoCommit(false);
						activity.getAssessmentDb().updateField(point,
								"assessment_id");
						InspectionList list = activity.getAssessmentDb()
								.getInspectionList(point.GetInspectionSection()
										.GetInspectionList().GetId());
						list.HandleNewAssessment(null);
						list.RefetchMostDangerousAssessment();
						activity.getAssessmentDb()
								.updateField(list,
										"count_dangerous_assessments");
						activity.getAssessmentDb()
								.updateField(list,
										"most_dangerous_assessment");
						activity.getAssessmentDb().commit();
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						getLogger().logDbExceptionWithToast(
								"Save Assessment clear", e,
								(InspectionPoint) settable);
						activity.getAssessmentDb().rollback();
					}

				}
			});
		}
		return true;
	}

	/**
	 * Sums the height of every item. It uses the existing child view where there is one, and
	 * otherwise gets a view from the adapter and measures it with unspecified size. It then adds
	 * the vertical spacing between items. For example, three items of 40 px with 8 px spacing give
	 * 40*3 + 8*2 = 136. Without an adapter it returns at once.
	 */
	public static void fitGridHeight(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = gridView.getChildAt(i);
			if (listItem == null) {
				listItem = listAdapter.getView(i, null, gridView);

				listItem.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
			}

			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// an unchanged height asks for no new layout, which would call this listener again, endlessly
		if (params.height == totalHeight + (gridView.getVerticalSpacing() * (listAdapter.getCount() - 1)))
			return;
		params.height = totalHeight
				+ (gridView.getVerticalSpacing() * (listAdapter.getCount() - 1));
		gridView.setLayoutParams(params);
		gridView.requestLayout();
	}

}
