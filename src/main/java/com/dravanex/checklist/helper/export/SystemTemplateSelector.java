/*
 * Sets the first entry of the shared flag array to true, then runs the completion callback held by
 * TemplateOptions.
 */
package com.dravanex.checklist.helper.export;

class SystemTemplateSelector implements Runnable
{
    private final TemplateOptions options;

    SystemTemplateSelector(TemplateOptions options)
    {
        this.options = options;
    }

    @Override
    public void run()
    {
        options.flags[0] = true;
        options.onDone.run();
    }
}
