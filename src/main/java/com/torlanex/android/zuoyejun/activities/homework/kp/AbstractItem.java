package com.torlanex.android.zuoyejun.activities.homework.kp;

import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base for tree rows. Identity is the id string alone, so two items built from the same knowledge
 * point under different parents must get distinct ids.
 */
public abstract class AbstractItem<VH extends FlexibleViewHolder>
        extends AbstractFlexibleItem<VH> {

    protected String id;
    protected String name;
    protected KnowledgePointItem kp;
    protected AbstractItem parent;

    public AbstractItem(String id) {
        this.id = id;
    }

    /**
     * When an item is equal to another one? When they have the same ID.
     *
     * @param o the item to compare with this instance.
     * @return true if the items are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Equality uses id only and hashCode is not overridden; a null id throws here.
        if (o instanceof AbstractItem) {
            AbstractItem inItem = (AbstractItem) o;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KnowledgePointItem getKp() {
        return kp;
    }

    public void setKp(KnowledgePointItem kp) {
        this.kp = kp;
    }

    public AbstractItem getParentItem() {
        return parent;
    }

    public void setParentItem(AbstractItem item) {
        this.parent = item;
    }

}
