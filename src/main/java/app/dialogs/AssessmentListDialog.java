/*
 * Dialog fragment that lets the user pick one answer from an assessment list and applies it to one
 * or more inspection points. The points arrive in the fragment arguments that the two factories
 * set. onCreateView builds a grid of the list's answers, showing matrix lists as a five-column
 * proportional grid, and gives the adapter the answer that all points share. Tapping an answer
 * starts a background task that writes that answer, or clears it when the points already share it
 * and it is tapped again. The task runs in one database transaction and then refreshes the
 * dangerous-answer fields of the owning inspection list. After a successful save the host
 * activity, which must implement ItemSource, receives the result through onItem, and the dialog
 * closes.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dravanex.checklist.R;
import app.checklist.main.rows.AssessmentAdapter;
import app.core.CheckListApp;
import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.custom_views.ProportionalGridView;
import com.dravanex.checklist.custom_views.VerticalTextView;
import com.dravanex.checklist.data.Assessment;
import com.dravanex.checklist.data.AssessmentList;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.data.InspectionPoint;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.TagLogger;
import com.dravanex.checklist.helper.UuidUtils;
import com.dravanex.checklist.helper.tasks.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.UUID;

public class AssessmentListDialog extends DialogFragment {

    /**
     * Set by the cast in onAttach. It receives the saved point or answer in onResult, and null
     * from the clear button.
     */
    private ItemSource listener; //Use this instance of the interface to deliver action events

    private TextView xTitle;
    private VerticalTextView yTitle;
    private TagLogger logger;
    /**
     * Points being answered, restored from the arguments in onCreate. The first one decides which
     * assessment list is shown and which inspection list is refreshed.
     */
    private ArrayList<InspectionPoint> inspectionPoints;
    private TextView xValue;
    private TextView yValue;
    private ProportionalGridView gridView;
    private View xLegend;
    private View yLegend;
    private Button clearButton;

    /**
     * Created on first use and reused afterwards.
     */
    public TagLogger getLogger() {
        if (logger == null)
            logger = new TagLogger(AssessmentListDialog.class.getName());
        return logger;
    }

    // Override the Fragment.onAttach() method to instantiate the IDialogListListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the IDialogListListener so we can send events to the host
            listener = (ItemSource) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement IDialogListListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The arguments must hold the "inspectionpoints" array. Both factories below set it, so a
        // fragment built any other way has nothing to read here.
        Bundle extras = getArguments();
        Parcelable[] points = extras.getParcelableArray("inspectionpoints");
        inspectionPoints = new ArrayList<>();
        // Each element is cast back to InspectionPoint, keeping the order in which the factory
        // stored it.
        for (Parcelable p : points) {
            inspectionPoints.add((InspectionPoint) p);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(true);
        final BaseActivity activity = (BaseActivity) getActivity();
        // With no points there is nothing to answer, so an error layout is returned and none of
        // the setup below runs.
        if (inspectionPoints.size() <= 0) {
            View view = inflater.inflate(R.layout.error, container);
            return view;
        }
        final InspectionPoint inspectionPoint = inspectionPoints.get(0);
        // Collects the distinct current answers. A null answer counts as one value too.
        HashSet<UUID> selectedAssessmentIds = new HashSet<UUID>();
        for (InspectionPoint groupPoint : inspectionPoints) {
            selectedAssessmentIds.add(groupPoint.GetAssessmentId());
        }
        // Non-null only when every point has the same non-null answer. Answers A, A, A give A; A,
        // A, B give a set of two and so null. If all points are unanswered, the set holds only
        // null, which also gives null.
        final UUID commonAssessmentId = selectedAssessmentIds.size() == 1 ? selectedAssessmentIds.iterator().next() : null;
        // The list is looked up from the first point only, so all points are expected to use the
        // same assessment list.
        AssessmentList assessmentList = activity.getAssessmentDb().getAssessmentList(inspectionPoint.GetAssessmentListId());
        View view = inflater.inflate(R.layout.viewable_antwortmoeglichkeiten_grid, container);
        xTitle = (TextView) view.findViewById(R.id.x_title);
        yTitle = (VerticalTextView) view.findViewById(R.id.y_title);
        xValue = (TextView) view.findViewById(R.id.x_value);
        yValue = (TextView) view.findViewById(R.id.y_value);
        gridView = (ProportionalGridView) view.findViewById(R.id.grid_view);
        xLegend = view.findViewById(R.id.x_legend);
        yLegend = view.findViewById(R.id.y_legend);
        clearButton = (Button) view.findViewById(R.id.antwort_loeschen);
        // The clear button stays hidden. Clearing is done by tapping the shared answer again.
        clearButton.setVisibility(View.GONE);
        // A missing list leaves the grid with no adapter or click handler, showing only the error
        // titles.
        if (assessmentList == null) {
            getLogger().logError("AssessmentList is NULL for " + inspectionPoint.GetAssessmentListId());
            xTitle.setText("Error");
            yTitle.setText("Error");
        } else {
            if (assessmentList.IsMatrix()) {
                xTitle.setText(activity.getResources().getString(R.string.risikomatrix_schadenshoehe));
                yTitle.setText(activity.getResources().getString(R.string.risikomatrix_eintrittswahrscheinlichkeit));
                xValue.setText("8");
                yValue.setText("1");
                xLegend.setVisibility(View.VISIBLE);
                yLegend.setVisibility(View.VISIBLE);
                // Matrix lists get a proportional five-column grid with both axis legends. Other
                // lists get a single column without legends.
                gridView.setProportional(true);
                gridView.setNumColumns(5);
            } else {
                xLegend.setVisibility(View.GONE);
                yLegend.setVisibility(View.GONE);
                gridView.setProportional(false);
                gridView.setNumColumns(1);
            }
            // Sorting works on a copy, so the list's own collection keeps its order.
            ArrayList<Assessment> assessments = new ArrayList<>(assessmentList.GetAssessments());
            // Special answers (irrelevant, other, hint) are sorted to the end
            Collections.sort(assessments, new Comparator<Assessment>() {
                @Override
                public int compare(final Assessment object1, final Assessment object2) {
                    Integer o1y = new Integer(object1.GetYPos().intValue());
                    Integer o2y = new Integer(object2.GetYPos().intValue());
                    // Each side starts at its Y position and is replaced by 1000 if its title is
                    // one of the three special keys. For example, YPos 2 against a special answer
                    // compares 2 with 1000, so the normal answer comes first. Collections.sort is
                    // stable, so answers with equal keys keep their list order.
                    o1y = StringUtils.areEqualNullSafe(object1.GetTitle(), "androidres_listen_antwort_irrelevant") ? 1000 : o1y;
                    o2y = StringUtils.areEqualNullSafe(object2.GetTitle(), "androidres_listen_antwort_irrelevant") ? 1000 : o2y;
                    o1y = StringUtils.areEqualNullSafe(object1.GetTitle(), "androidres_listen_antwort_sonstiges") ? 1000 : o1y;
                    o2y = StringUtils.areEqualNullSafe(object2.GetTitle(), "androidres_listen_antwort_sonstiges") ? 1000 : o2y;
                    o1y = StringUtils.areEqualNullSafe(object1.GetTitle(), "androidres_listen_antwort_hinweis") ? 1000 : o1y;
                    o2y = StringUtils.areEqualNullSafe(object2.GetTitle(), "androidres_listen_antwort_hinweis") ? 1000 : o2y;
                    return o1y.compareTo(o2y);
                }
            });

            // The adapter receives the shared answer (or null) and, as its last argument, whether
            // more than one point is being edited.
            final AssessmentAdapter adapter = new AssessmentAdapter(activity, inspectionPoint, assessments, assessmentList.IsMatrix(), commonAssessmentId, true, inspectionPoints.size() > 1);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final android.widget.AdapterView<?> parent, final View gridView, final int pos, final long id) {
                    activity.getAssessmentDb().disableObjectCacheAll();
                    final Assessment selectedAssessment = adapter.getItem(pos);
                    // Deselect mode holds whenever the points share an answer, but it clears only
                    // the points whose answer equals the tapped one. Shared A tapped again clears
                    // every point; shared A with B tapped sets B on every point.
                    final boolean isDeselect = commonAssessmentId != null;
                    // One-element arrays let the anonymous task and callback write results that
                    // onResult reads later.
                    final Assessment[] finalAssessment = { null };
                    // Answers before the change, restored in memory if the transaction rolls back.
                    final ArrayList<UUID> previousIds = new ArrayList<>();
                    for (InspectionPoint point : inspectionPoints) {
                        previousIds.add(point.GetAssessmentId());
                    }
                    // Set only after the commit. While it stays false, onResult reports nothing to
                    // the host.
                    final boolean[] saved = { false };
                    activity.startTaskByIdSimple(R.string.lade, new LoggerFilter() {
                        @Override
                        public boolean accept(final Configurable work) {
                            try {
                                // All point updates and the list refresh share one transaction,
                                // which is committed only after every step succeeds.
                                activity.getAssessmentDb().beginTransaction(false);
                                if (inspectionPoints.size() > 0) {
                                    InspectionList list = null;
                                    // Point updates use progress 0 to 85, in equal shares per
                                    // point. With 6 points, add is about 14.17, so after points 3
                                    // and 6 the limit becomes 42 and then 85.
                                    float add = 85.0f / (float) inspectionPoints.size();
                                    int i_step = 0;
                                    for (InspectionPoint point : inspectionPoints) {
                                        // finalAssessment ends up holding the outcome for the last
                                        // point handled.
                                        if (isDeselect && UuidUtils.uuidEquals(point.GetAssessmentId(), selectedAssessment.GetId())) {
                                            point.SetAssessmentId(null);
                                            finalAssessment[0] = null;
                                        } else {
                                            point.SetAssessmentId(selectedAssessment.GetId());
                                            finalAssessment[0] = selectedAssessment;
                                        }
                                        // Only the assessment_id column is written for each point.
                                        activity.getAssessmentDb().updateField(point, "assessment_id");
                                        // The inspection list is fetched once, from the first
                                        // point's section.
                                        if (list == null) {
                                            list = activity.getAssessmentDb().getInspectionList(point.GetInspectionSection().GetInspectionList().GetId());
                                        }
                                        i_step++;
                                        // Progress is reported only on every third point. work may
                                        // be null, so each progress update is guarded.
                                        if (work != null && i_step % 3 == 0) {
                                            work.setLimit((int) (i_step * add));
                                        }
                                    }
                                    if (work != null) {
                                        work.setLimit(90);
                                    }
                                    // Recomputes the list's most dangerous answer after all points
                                    // have changed, then stores it together with the dangerous
                                    // count.
                                    list.RefetchMostDangerousAssessment();
                                    activity.getAssessmentDb().updateField(list, "most_dangerous_assessment");
                                    activity.getAssessmentDb().updateField(list, "count_dangerous_assessments");
                                    if (work != null) {
                                        work.setLimit(95);
                                    }
                                    // Listeners are told of the change before the commit, while
                                    // still inside the transaction.
                                    CheckListApp.getInstanceOrFail().onInspectionChanged(list, true);
                                }
                                activity.getAssessmentDb().commitTransaction();
                                saved[0] = true;
                                if (work != null) {
                                    work.setLimit(100);
                                }
                                return true;
                            } catch (Exception e) {
                                // On any failure the transaction is rolled back, and each point
                                // gets back its answer from previousIds by index. The indexes
                                // match because both loops walk inspectionPoints in the same
                                // order. saved stays false, so nothing is reported.
                                getLogger().logDbExceptionWithToast("AssessmentListDialog SetAntwort", e, selectedAssessment);
                                activity.getAssessmentDb().rollbackTransaction();
                                for (int k = 0; k < previousIds.size(); k++) {
                                    inspectionPoints.get(k).SetAssessmentId(previousIds.get(k));
                                }
                                return false;
                            }
                        }
                    }, new TaskCallback() {
                        @Override
                        public void onCancelled(final Configurable work) {
                        }

                        @Override
                        public void onResult(final Object result) {
                            // A single point returns the point itself to the host. Several points
                            // return the chosen answer instead, or null if it was cleared.
                            // Nothing is returned when the change was not saved.
                            if (saved[0] && inspectionPoints.size() == 1) {
                                listener.onItem((SelectableItem) inspectionPoints.get(0));
                            } else if (saved[0]) {
                                listener.onItem(finalAssessment[0]);
                            }
                            // A failure while dismissing is only printed, so it does not escape
                            // the callback.
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, false, false);
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The button is hidden above. If it is ever clicked, it logs, reports null to
                    // the host and closes the dialog.
                    try {
                        getLogger().logShouldNeverHappen("OLD BUTTON, ", "SHOULD NEVER BE CLICKABLE! NOTHING HAPPENS!");
                    } catch (Exception e) {
                        getLogger().logDbException("AssessmentListDialog ClearAntwort", e);
                        activity.getAssessmentDb().rollbackTransaction();
                    }
                    listener.onItem((SelectableItem) null);
                    dismiss();
                }
            });

        }
        Dialog dialog = getDialog();
        // Tapping outside the dialog closes it without saving anything.
        dialog.setCanceledOnTouchOutside(true);
        return view;
    }

    /**
     * Wraps one point in the one-element array that onCreate reads back.
     */
    public static AssessmentListDialog newInstance(InspectionPoint inspectionPoint) {
        AssessmentListDialog fragment = new AssessmentListDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("inspectionpoints", new Parcelable[]{inspectionPoint});
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Copies the points into a Parcelable array in list order. The first entry later decides the
     * assessment list and the inspection list.
     */
    public static AssessmentListDialog newInstanceForList(ArrayList<InspectionPoint> points) {
        AssessmentListDialog fragment = new AssessmentListDialog();
        Bundle bundle = new Bundle();
        Parcelable[] p = new Parcelable[points.size()];
        int i = 0;
        for (InspectionPoint point : points) {
            p[i] = (Parcelable) point;
            i++;
        }
        bundle.putParcelableArray("inspectionpoints", p);
        fragment.setArguments(bundle);
        return fragment;
    }

}
