/*
 * Routes alert-level change events to two separate listener lists, one for view events and one for
 * model item events. A single shared instance is built at class load. Its view list starts with a
 * built-in listener that pushes the new level to every client session showing the changed view.
 * Registration skips a listener already present by equals. Each dispatch call invokes the
 * listeners of its own list in registration order.
 */
package com.callaria.live.project.listener;

import com.callaria.live.project.ClientSession;
import com.callaria.live.project.listener.event.AlertLevelChangeEvent;
import com.callaria.live.project.listener.event.ModelItemLevelChgEvent;
import com.callaria.live.project.listener.event.ViewLevelChgEvent;
import com.callaria.live.project.manager.ClientSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型元素或视图节点的告警级别发生变化时，通过AlertLevelChangeEvent通知到指定的监听器
 */
public class AlertLevelChgListenerManager {
    private static AlertLevelChgListenerManager instance = new AlertLevelChgListenerManager();

    private List<AlertLevelChangeListener> viewChangeListenerList;
    private List<AlertLevelChangeListener> modelItemChangeListenerList;

    private AlertLevelChgListenerManager() {
        viewChangeListenerList = new ArrayList<AlertLevelChangeListener>();
        modelItemChangeListenerList = new ArrayList<AlertLevelChangeListener>();
        // Registered in the constructor, so view level changes reach clients without any external
        // registration.
        registerViewListener(new ViewAlertLevelChgListener());
    }

    public static AlertLevelChgListenerManager getInstance() {
        return instance;
    }

    public void registerViewListener(AlertLevelChangeListener changeListener) {
        // indexOf compares with equals, so registering an equal listener twice leaves one entry
        // and one notification per event.
        int index = viewChangeListenerList.indexOf(changeListener);
        if (index == -1) viewChangeListenerList.add(changeListener);
    }

    public void removeViewListener(AlertLevelChangeListener changeListener) {
        int index = viewChangeListenerList.indexOf(changeListener);
        if (index != -1) viewChangeListenerList.remove(index);
    }

    public void dispatcherViewEvent(ViewLevelChgEvent event) {
        for (AlertLevelChangeListener listener : viewChangeListenerList) {
            listener.change(event);
        }
    }

    public void registerModelItemListener(AlertLevelChangeListener changeListener) {
        int index = modelItemChangeListenerList.indexOf(changeListener);
        if (index == -1) modelItemChangeListenerList.add(changeListener);
    }

    public void removeModelItemListener(AlertLevelChangeListener changeListener) {
        int index = modelItemChangeListenerList.indexOf(changeListener);
        if (index != -1) modelItemChangeListenerList.remove(index);
    }

    public void dispatcherModelItemEvent(ModelItemLevelChgEvent event) {
        for (AlertLevelChangeListener listener : modelItemChangeListenerList) {
            listener.change(event);
        }
    }

    /**
     * Ignores any event that is not a view event, and forwards only the new level; the old level
     * is not sent.
     */
    class ViewAlertLevelChgListener implements AlertLevelChangeListener {

        public void change(AlertLevelChangeEvent event) {
            if (!(event instanceof ViewLevelChgEvent)) return;
            ViewLevelChgEvent viewEvent = (ViewLevelChgEvent) event;
            String viewId = viewEvent.getViewId();
            int level = viewEvent.getNewLevel();
            // Each session returned for the view id receives the level, so a view open in three
            // sessions triggers three messages.
            List<ClientSession> sessionList = ClientSessionManager.getSessionsByViewId(viewId);
            for (ClientSession session : sessionList) {
                session.sendAlertLevelMsg(level);
            }
        }
    }
}
