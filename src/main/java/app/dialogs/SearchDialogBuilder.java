/*
 * Shows an alert dialog with a search field above a list of inspection lists, and filters the
 * lists in memory. show2 copies the given lists once and shows them all through an
 * InspectionListLoader. Each search action on the keyboard rebuilds the shown list from that copy,
 * and emptying the field shows everything again without closing the dialog. A list is kept only if
 * every term, split on spaces, appears in its lowercased code and title, or in its static and
 * extra field values. dismiss closes the held dialog and only prints failures.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.data.InspectionList;
import com.dravanex.checklist.helper.InspectionListLoader;
import com.dravanex.checklist.helper.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

public class SearchDialogBuilder {

    private AlertDialog dialog;

    public SearchDialogBuilder show2(ArrayList<InspectionList> inspections, boolean groupByDate, UUID currentInspectionListId, final ItemCallback listener, BaseActivity activity) {
        dialog = null;
        // Snapshot of the given lists, so every search, and every return to the full list, filters
        // the same starting set.
        final ArrayList<InspectionList> allInspections = new ArrayList<>();
        allInspections.addAll(inspections);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, LayoutIds.dialog_recyclerview_search, null);
        RecyclerView recyclerView = view.findViewById(ViewIds.recycler_view);
        EditText txtSearch = (EditText) view.findViewById(ViewIds.search_text);
        TextView loadingLabel = (TextView) view.findViewById(ViewIds.loading_hint);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = txtSearch.getText().toString();
                // Only an empty field reacts while typing. Non-empty text is applied only when the
                // search action is pressed.
                if(searchText.toLowerCase().length()==0) {
                    //display ALL inspections - but dont dismiss!
                    InspectionListLoader loader = new InspectionListLoader(activity, allInspections, groupByDate, currentInspectionListId, recyclerView, listener, loadingLabel);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //show inspection lists, with text matching search term
                    String searchText = txtSearch.getText().toString().toLowerCase();
                    if(searchText.length()>0) {
                        // The lowercased text is sanitized first. If sanitizing reports a problem,
                        // a toast appears, the field gets the sanitized text and no search runs;
                        // if that text is empty, the watcher above shows all lists.
                        Pair<String, Boolean> res = StringUtils.sanitizeForXml(searchText, false);
                        searchText = res.first;
                        if(res.second==false){
                            // A failure to show the toast is ignored, so the field is still
                            // corrected.
                            try{Toast.makeText(activity, StringResources.invalid_char_in_pasted_code, Toast.LENGTH_SHORT).show();} catch (Exception e){ }
                            txtSearch.setText(searchText);
                            return true;
                        }
                    }
                    ArrayList<InspectionList> matchingInspections = new ArrayList<>();
                    // A blank term shows every list, the same as emptying the field.
                    if(StringUtils.isBlank(searchText)){
                        matchingInspections.addAll(allInspections);
                    } else {
                        //search by multiple terms (separated by blank)
                        ArrayList<String> searchTerms = new ArrayList<>();
                        // Splitting on single spaces leaves empty pieces for runs of spaces, and
                        // these are dropped. For example, "pump  a12" gives the terms "pump" and
                        // "a12".
                        String[] terms = searchText.split(" ");
                        for(String a: terms){
                            if(!StringUtils.isBlank(a)) {
                                searchTerms.add(a);
                            }
                        }
                        //search for each
                        ArrayList<InspectionList> allInspections2 = new ArrayList<>();
                        allInspections2.addAll(allInspections);
                        for(InspectionList aInspection: allInspections2) {
                            //each search term must be matched!
                            boolean matched = true;
                            for(String searchTerm: searchTerms){
                                boolean matched_now = false;
                                // For code "A12" and title "Pump", this gives "a12 - pump". A term
                                // such as "2 - p" therefore matches across the separator.
                                String sourceString = StringUtils.joinStrings(" - ", new String[]{aInspection.GetCode(), aInspection.GetTitle()}).toLowerCase();
                                matched_now = sourceString.contains(searchTerm) || aInspection.GetStaticAndExtraFieldValues().toLowerCase().contains(searchTerm);
                                if(!matched_now){
                                  matched = false;
                                  break;
                                }
                                matched = true;
                            }
                            if(matched){
                                matchingInspections.add(aInspection);
                            }
                        }
                    }
                    //show findings!
                    InspectionListLoader loader = new InspectionListLoader(activity, matchingInspections, groupByDate, currentInspectionListId, recyclerView, listener, loadingLabel);
                    return true;
                }
                return false;
            }
        });

        // The first fill shows every list before any search is made.
        InspectionListLoader loader = new InspectionListLoader(activity, allInspections, groupByDate, currentInspectionListId, recyclerView, listener, loadingLabel);
        builder.setView(view);
        builder.setPositiveButton(StringResources.schliessen, null);

        // A failed show is only printed and leaves dialog null, so dismiss then does nothing.
        try {
            dialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void dismiss(){
        if(dialog!=null){
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
