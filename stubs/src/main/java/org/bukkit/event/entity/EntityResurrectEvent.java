// Stand-in for the Paper API (see README): only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event {
    private final LivingEntity entity;

    public EntityResurrectEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}
