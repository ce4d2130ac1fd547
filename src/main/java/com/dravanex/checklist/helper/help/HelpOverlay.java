/*
 * Draws a help overlay over an activity: one bubble per HelpElement that can be placed, plus
 * optional swipe-gesture and soft-menu hints. showHelp works in two passes. The first pass
 * inflates each bubble by its arrow style, sizes its arrow from a running height per group,
 * records a screen position and adds the bubble, hidden, to the root layout. The second pass posts
 * a runnable per bubble that sets its margins once views are measured, makes it visible and tracks
 * the lowest bubble bottom. The last runnable hides any hint a bubble reaches into. Tapping the
 * root hides the help layer.
 */
package com.dravanex.checklist.helper.help;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.base.BaseActionbarActivity;
import com.dravanex.checklist.helper.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpOverlay {
    private static TagLogger logger = new TagLogger(HelpOverlay.class);

    /**
     * The flags add the swipe hint, choose its centred layout, and add the soft-menu hint; the
     * soft-menu hint is left out whenever an overflow-menu element is kept.
     */
    public static void showHelp(ArrayList<HelpElement> elements, final BaseActionbarActivity activity, boolean withSoftMenu, boolean withSwipeGesture, boolean withSwipeGestureInMiddle) {

        // Running arrow length per group, counted in middle arrow segments before doubling; later
        // elements of a group get longer arrows than earlier ones, so their text sits lower.
        final HashMap<Integer, Integer> groupHeight = new HashMap<Integer, Integer>();

        activity.showHelpLayer();

        // Every bubble and hint is added to this layout, which the activity supplies.
        final RelativeLayout root = activity.createOneDriveListener();

        final HashMap<LinearLayout, HelpElement> helpLayoutElementHashMap = new HashMap<LinearLayout, HelpElement>();
        final HashMap<HelpElement, int[]> helpPositions = new HashMap<HelpElement, int[]>();
        // Set when an overflow-menu element is kept; it stops the soft-menu hint from being added.
        boolean overflowMenuShowing = false;

        for (final HelpElement element : elements) {
            int sumHeightInDp = 1;

            LinearLayout helpLayout;
            boolean addTopSpace = true;

            int[] anchorXpos = new int[2];

            final View anchor = activity.findViewById(element.getElementId());

            if (anchor == null || anchor.getVisibility() != View.VISIBLE) {
                // Anchor is missing or hidden: skip unless it can be placed without it
                if (element.getElementId() != ViewIds.overflow_menu && element.getArrowPosition() != HelpElement.ArrowPosition.SWIPE_FROM_LEFT && element.getArrowPosition() != HelpElement.ArrowPosition.SWIPE_FROM_RIGHT && anchor == null && element.getScreenPosition() == null)
                    continue;
                else {
                    // Only a null anchor can cause a skip; a present but hidden anchor is still
                    // placed at its location. Overflow-menu elements are kept whether or not the
                    // view exists.
                    if (element.getElementId() == ViewIds.overflow_menu) {
                        overflowMenuShowing = true;
                    }

                }

            }

            // Example: the first element of group 3 with a subtitle stores 2, and a second element
            // of group 3 without one stores 2 + 2 = 4. After doubling, these give 4 and 8 arrow
            // segments.
            if (groupHeight.containsKey(element.getGroup())) {
                sumHeightInDp = groupHeight.get(element.getGroup());

                if (element.hasSubtitle()) {
                    sumHeightInDp++;
                }

                sumHeightInDp++;

                sumHeightInDp++;

                groupHeight.remove(element.getGroup());
                groupHeight.put(element.getGroup(), sumHeightInDp);
            } else {
                if (element.hasSubtitle()) {
                    sumHeightInDp++;
                }

                groupHeight.put(element.getGroup(), sumHeightInDp);
            }

            // A screen position takes priority over the anchor, and the element's own array is
            // used as it is. Overflow and swipe elements without one keep {0, 0}. All others read
            // the anchor's location, and a fixed top margin replaces y.
            if (element.getScreenPosition() != null) {
                anchorXpos = element.getScreenPosition();
            } else {
                if (element.getElementId() != ViewIds.overflow_menu && element.getArrowPosition() != HelpElement.ArrowPosition.SWIPE_FROM_LEFT && element.getArrowPosition() != HelpElement.ArrowPosition.SWIPE_FROM_RIGHT) {
                    anchor.getLocationOnScreen(anchorXpos);

                    if (element.getFixedTopMargin() != null) {
                        anchorXpos[1] = element.getFixedTopMargin();
                    }
                }
            }

            helpPositions.put(element, anchorXpos);

            // Create HelpLayout
            switch (element.getArrowPosition()) {
                case ARROWTOP_ALIGNCENTER:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_top_align_center, null);
                    break;
                case ARROWTOP_ALIGNLEFT:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_top_align_left, null);
                    break;
                case ARROWTOP_ALIGNRIGHT:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_top_align_right, null);
                    break;
                case ARROWBOTTOM_RIGHT:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_bottom_align_right, null);
                    break;
                // The two swipe layouts fill the screen and get no arrow segments or text, so
                // addTopSpace is cleared.
                case SWIPE_FROM_LEFT:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_swipe_from_left, null);
                    addTopSpace = false;
                    break;
                case SWIPE_FROM_RIGHT:
                    helpLayout = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_swipe_from_right, null);
                    addTopSpace = false;
                    break;
                default:
                    helpLayout = null;
                    break;
            }

            // The tab overrides below replace this doubled count outright.
            sumHeightInDp = sumHeightInDp * 2;

            if (addTopSpace) {
                // Set the other arrow layouts to same height including the text
                final LinearLayout wrapper = (LinearLayout) helpLayout.findViewById(ViewIds.help_layout_height_wrapper);
                // Clears the segments the layout comes with, so only the computed number is shown.
                wrapper.removeAllViews();

                // The three tab anchors use fixed lengths of 2, 4 and 2 segments instead of the
                // count based on the group.
                if (element.getElementId() == ViewIds.tab1) {
                    sumHeightInDp = 2;

                    Float px = activity.getResources().getDimension(DimenIds.text_size_smallest);
                } else if (element.getElementId() == ViewIds.tab2) {
                    sumHeightInDp = 4;

                    Float px = activity.getResources().getDimension(DimenIds.text_size_smallest);
                } else if (element.getElementId() == ViewIds.tab3) {
                    sumHeightInDp = 2;

                    Float px = activity.getResources().getDimension(DimenIds.text_size_smallest);
                }

                for (int i = 0; i < sumHeightInDp; i++) {
                    View view = View.inflate(activity, LayoutIds.help_layout_arrow_middle, null);
                    wrapper.addView(view);
                }

                final TextView heading = (TextView) helpLayout.findViewById(ViewIds.help_layout_top_title);
                final TextView subtitle = (TextView) helpLayout.findViewById(ViewIds.help_layout_top_subtitle);

                heading.setText(element.getTitle());

                if (element.hasSubtitle()) {
                    subtitle.setText(element.getSubtitle());
                    subtitle.setVisibility(View.VISIBLE);
                }

                // The left margin is a placeholder until the posted runnable can measure the
                // bubble; the top is the y recorded above.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.leftMargin = 0;
                layoutParams.topMargin = anchorXpos[1];

                // Kept hidden and transparent until positioned, so the bubble does not appear at
                // the placeholder spot.
                helpLayout.setVisibility(LinearLayout.GONE);
                helpLayout.setAlpha(0);

                root.addView(helpLayout, layoutParams);

                helpLayoutElementHashMap.put(helpLayout, element);
            } else {
                // Add help layout above the gesture/softmenu layout!
                helpLayout.setVisibility(LinearLayout.VISIBLE);
                helpLayout.setAlpha(1);

                // Full screen and visible at once, since the posted runnable leaves swipe layouts
                // untouched.
                root.addView(helpLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                helpLayoutElementHashMap.put(helpLayout, element);
            }
        }

        // One tap anywhere on the root hides the help layer and removes this listener from the
        // root.
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.hideHelpLayer();
                activity.createOneDriveListener().setOnClickListener(null);
            }
        });

        final RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Inflated whether or not the hint is shown; with the centred option, it is replaced by
        // the centred layout before being added.
        LinearLayout swipeHelpLayoutIcon = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_gesture, null);

        if (withSwipeGesture) {
            if (withSwipeGestureInMiddle) {
                swipeHelpLayoutIcon = (LinearLayout) View.inflate(activity, LayoutIds.help_layout_gesture_center, null);
                root.addView(swipeHelpLayoutIcon, overlayParams);
            } else {
                root.addView(swipeHelpLayoutIcon, overlayParams);
            }
        }

        View softMenu = null;

        // The soft-menu hint and an overflow-menu bubble are never shown together.
        if (!overflowMenuShowing && withSoftMenu) {
            final RelativeLayout.LayoutParams softMenuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            softMenu = View.inflate(activity, LayoutIds.help_layout_softmenu, null);

            // Hide arrows in landscape
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                softMenu.findViewById(ViewIds.help_layout_softmenu_leftarrow).setVisibility(View.GONE);
                softMenu.findViewById(ViewIds.help_layout_softmenu_rightarrow).setVisibility(View.GONE);
            }

            root.addView(softMenu, softMenuParams);
        }

        final View finalSoftMenu = softMenu;

        // One-element arrays let every posted runnable read and update the same value: the lowest
        // bubble bottom so far, and how many bubbles have been scheduled.
        final float[] maxHeight = new float[]{0};

        final int[] counter = new int[]{0};
        // Iterates in HashMap order, not the order of elements, so the last bubble is simply the
        // one posted last.
        for (final LinearLayout helpView : helpLayoutElementHashMap.keySet()) {
            final HelpElement element = helpLayoutElementHashMap.get(helpView);
            // The tag is the title. A null title makes the runnable return early, which leaves the
            // bubble at alpha 0.
            helpView.setTag(element.getTitle());
            helpView.setVisibility(View.VISIBLE);

            counter[0]++;

            // True only for the runnable posted last, which alone runs the overlap check.
            final boolean finalLast = counter[0] == helpLayoutElementHashMap.keySet().size();
            final View finalSwipeHelpLayoutIcon = swipeHelpLayoutIcon;

            final int[] position = helpPositions.get(element);
            final View anchor = activity.findViewById(element.getElementId());
            // Posted so the code runs after layout, when measured widths and heights are known.
            helpView.post(new Runnable() {

                public void run() {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helpView.getLayoutParams();


                    if (helpView.getTag() == null) {
                        return;
                    }

                    // Swipe gesture layouts keep their full-screen placement
                    if (element.getArrowPosition() == HelpElement.ArrowPosition.SWIPE_FROM_LEFT || element.getArrowPosition() == HelpElement.ArrowPosition.SWIPE_FROM_RIGHT) {
                        // Returning here also skips the maxHeight update and the overlap check,
                        // even for the last bubble.
                        return;
                    }

                    if (element.getElementId() != ViewIds.overflow_menu) {
                        // ARROWBOTTOM_RIGHT reads the anchor, so it needs one present even when a
                        // screen position is set.
                        switch (element.getArrowPosition()) {
                            // Centres the bubble on the anchor. Example: anchor at x 100 with
                            // width 40 and a bubble of width 200 gives 100 - 100 + 20 = 20.
                            case ARROWTOP_ALIGNCENTER:
                                if (anchor != null) {
                                    layoutParams.leftMargin = (position[0] - helpView.getMeasuredWidth() / 2) + (anchor.getMeasuredWidth() / 2);
                                }
                                break;
                            case ARROWTOP_ALIGNLEFT:
                                // A fixed offset of 23 px from the recorded x.
                                layoutParams.leftMargin = position[0] + 23;

                                break;
                            // Puts the bubble's right side near the anchor. Example: x 300, bubble
                            // 200, anchor 60: a tab gives 300 - 200 + 40 + 23 = 163, and any other
                            // anchor gives 300 - 200 + 30 + 23 = 153.
                            case ARROWTOP_ALIGNRIGHT:
                                if (anchor != null) {
                                    if (element.getElementId() == ViewIds.tab1 || element.getElementId() == ViewIds.tab2 || element.getElementId() == ViewIds.tab3) {
                                        layoutParams.leftMargin = position[0] - helpView.getMeasuredWidth() + (int) (anchor.getMeasuredWidth() / 1.5) + 23;
                                    } else {
                                        layoutParams.leftMargin = (position[0] - helpView.getMeasuredWidth()) + anchor.getMeasuredWidth() / 2 + 23;
                                    }

                                }
                                break;
                            // Uses the anchor's position within its parent rather than the
                            // recorded screen position, placing the bubble one anchor height above
                            // the anchor's top.
                            case ARROWBOTTOM_RIGHT:
                                layoutParams.topMargin = anchor.getTop() - anchor.getMeasuredHeight();

                                layoutParams.leftMargin = (anchor.getLeft() - helpView.getMeasuredWidth()) + anchor.getMeasuredWidth() / 2 + 25;

                                break;

                        }

                        // Tab bubbles get a top margin of 10, which a screen position or fixed top
                        // margin below still overrides.
                        if (element.getElementId() == ViewIds.tab1 || element.getElementId() == ViewIds.tab2 || element.getElementId() == ViewIds.tab3) {
                            layoutParams.topMargin = 10;
                        }

                        // Screenpositions
                        if (element.getScreenPosition() != null) {
                            // Applied after the arrow cases, so a screen position replaces both
                            // margins they set; a fixed top margin is applied last and sets the
                            // final top.
                            layoutParams.topMargin = element.getScreenPosition()[1];
                            layoutParams.leftMargin = element.getScreenPosition()[0];
                        }

                        if (element.getFixedTopMargin() != null) {
                            layoutParams.topMargin = element.getFixedTopMargin();
                        }

                    } else {
                        if (element.getElementId() == ViewIds.overflow_menu) {
                            try {
                                // Right-aligns the bubble 10 px from the display's right edge.
                                layoutParams.leftMargin = activity.getWindowManager().getDefaultDisplay().getWidth() - helpView.getMeasuredWidth() - 10;
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.logError("Cannot get overflow icon with from view before: " + e.toString() + " Use static width");

                                // Fall back to the stored anchor position
                                layoutParams.leftMargin = (position[0] - helpView.getMeasuredWidth()) + 25 + 20;
                            }
                        }
                    }

                    // Set again so the changed margins take effect.
                    helpView.setLayoutParams(layoutParams);

                    // Bubbles become visible only here; the loop made them VISIBLE but left them
                    // at alpha 0.
                    helpView.setAlpha(1);

                    // Screen y of the bubble's bottom edge; maxHeight keeps the largest of these.
                    int[] helpPosition = new int[2];
                    helpView.getLocationOnScreen(helpPosition);
                    helpPosition[1] += helpView.getMeasuredHeight();

                    if (maxHeight[0] == 0 || maxHeight[0] < helpPosition[1]) {
                        maxHeight[0] = helpPosition[1];
                    }
                    
                    
                    // Looked up only when the swipe hint was added; otherwise it stays null and
                    // its check below is skipped.
                    TextView gestureTxt = null;
                    if(withSwipeGesture) {
                        gestureTxt = (TextView) finalSwipeHelpLayoutIcon.findViewById(ViewIds.help_layout_gesture_txt);

                        int gestureTxtPosition[] = new int[2];
                        gestureTxt.getLocationOnScreen(gestureTxtPosition);
                    }

                    TextView softMenuTxt = null;

                    if (finalSoftMenu != null) {
                        softMenuTxt = (TextView) finalSoftMenu.findViewById(ViewIds.help_layout_softmenu_txt);
                    }

                    // If the lowest bubble bottom lies below the top of a hint's text, that whole
                    // hint is hidden so it does not overlap a bubble.
                    if (finalLast) {
                        if (gestureTxt != null && maxHeight[0] > gestureTxt.getTop()) {
                            finalSwipeHelpLayoutIcon.setVisibility(View.GONE);
                        }

                        if (softMenuTxt != null && maxHeight[0] > softMenuTxt.getTop()) {
                            finalSoftMenu.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

}
