/*
 * Holds the state shared by the three ways of adding a template: the list handler, the templates
 * activity, a one-element flag array that the selectors write, and a completion runnable they
 * call. getRunnables maps each add-template view id to the runnable that view should start.
 */
package com.dravanex.checklist.helper.export;

import app.ui.bindings.RunnableRegistry;
import app.resources.ViewIds;

import com.dravanex.checklist.activities.InspectionListTemplates_ListActivity;

import java.util.HashMap;

class TemplateOptions implements RunnableRegistry
{
    final GenericListHandler handler;
    final InspectionListTemplates_ListActivity activity;
    final boolean[] flags;
    final Runnable onDone;

    TemplateOptions(GenericListHandler handler, InspectionListTemplates_ListActivity activity, boolean[] flags, Runnable onDone)
    {
        this.handler = handler;
        this.activity = activity;
        this.flags = flags;
        this.onDone = onDone;
    }

    @Override
    public HashMap<Integer, Runnable> getRunnables()
    {
        // Every call builds a new map and new runnables, and all of them share this object's
        // state.
        final HashMap<Integer, Runnable> runnables = new HashMap<Integer, Runnable>();
        runnables.put(ViewIds.add_template_from_basic_template, new TemplateSourcePicker(this));
        runnables.put(ViewIds.add_template_from_system_template, new SystemTemplateSelector(this));
        runnables.put(ViewIds.add_template_from_user_template, new UserTemplateSelector(this));
        return runnables;
    }
}
