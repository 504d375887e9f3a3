/*
 * Generic callback contract: an implementation receives one event object of type T through
 * eventHandle.
 */
package com.garralin.webstore.input.plugin.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 导入事件监听器
 */
public interface IImportEventListener<T extends EventObject> extends EventListener {
    void eventHandle(T eventArgs);
}
