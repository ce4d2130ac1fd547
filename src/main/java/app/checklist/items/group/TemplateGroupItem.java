/*
 * Tree row for the template-tree layout that stands either for one TextTemplate or for a named
 * group of templates. It can link to a child row and a parent row and carries an optional
 * ItemCallback for details. The name constructors leave template null and the TextTemplate
 * constructors leave name null.
 */
package app.checklist.items.group;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ItemCallback;
import app.checklist.items.Row;
import app.view.rows.ItemAdapter;

import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.data.helper.ISettable;

import java.util.ArrayList;
import java.util.UUID;

public class TemplateGroupItem implements Row {

    private Row childItem;
    private Row parentItem;
    private String name;
    private UUID uuid;
    private ItemCallback details;
    private TextTemplate template;
    private ArrayList<TextTemplate> templates;

    public TemplateGroupItem(TextTemplate i, Row childItem) {
        this.template = i;
        this.childItem = childItem;
    }

    public TemplateGroupItem(String name, Row childItem) {
        this.name = name;
        this.childItem = childItem;
    }

    public TemplateGroupItem(String name, Row childItem, Row parentItem) {
        this.name = name;
        this.childItem = childItem;
        this.parentItem = parentItem;
    }

    public TemplateGroupItem(String name, RecyclerView.ViewHolder vh) {
        this.name = name;
    }

    public TemplateGroupItem(String name, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        this.name = name;
    }

    public TemplateGroupItem(String name, String extra) {
        this.name = name;
    }

    public TemplateGroupItem(TextTemplate t) {
        this.template = t;
    }

    @Override
    public int GetViewType() {
        return ItemAdapter.ViewTypeTemplateTreeItem;

    }

    @Override
    public ISettable GetSettableObject() {
        return null;
    }

    public ArrayList<TextTemplate> getTemplates() {
        // The list is created lazily, so getTemplates never returns null: after
        // setTemplates(null), the next call builds a fresh empty list.
        if (templates == null) {
            templates = new ArrayList<>();
        }
        return templates;
    }

    /**
     * Replaces the list reference outright, so later changes to the caller's list show up through
     * getTemplates.
     */
    public void setTemplates(ArrayList<TextTemplate> templates) {
        this.templates = templates;
    }

    public String getName() {
        return name;
    }

    public UUID getUuid() {
        // Random on first call and cached afterwards, so the value is stable per instance but
        // differs between instances with equal names or templates.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        return uuid;
    }

    public Row getParentItem() {
        return parentItem;
    }

    public Row getChildItem() {
        return childItem;
    }

    public ItemCallback getDetails() {
        return details;
    }

    public void setDetails(ItemCallback details) {
        this.details = details;
    }

    public TextTemplate getTemplate() {
        return template;
    }
}
