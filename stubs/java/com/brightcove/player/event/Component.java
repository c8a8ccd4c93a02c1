/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the mark of a part of the
 * player that talks on the event bus, naming its events with @Emits and @ListensFor.
 */
package com.brightcove.player.event;

public interface Component {
}
