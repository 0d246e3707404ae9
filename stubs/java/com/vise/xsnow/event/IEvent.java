package com.vise.xsnow.event;

/**
 * STAND-IN for XSnow's event marker (XSnow isn't served): what may be posted on its bus.
 */
public interface IEvent {
}
