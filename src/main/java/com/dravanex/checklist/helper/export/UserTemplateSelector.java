/*
 * Sets the first entry of the shared flag array to false before running the TemplateOptions
 * completion callback, the opposite of SystemTemplateSelector.
 */
package com.dravanex.checklist.helper.export;

class UserTemplateSelector implements Runnable
{
    private final TemplateOptions options;

    UserTemplateSelector(TemplateOptions options)
    {
        this.options = options;
    }

    @Override
    public void run()
    {
        options.flags[0] = false;
        options.onDone.run();
    }
}
