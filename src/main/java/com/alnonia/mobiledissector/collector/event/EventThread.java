/*
 * Runnable that writes one event to the cache off the caller's thread. The first constructor logs
 * a plain event through EventHandler; the second ends a timed event started with
 * EventManager.startEvent. run holds CacheLock across the write and the policy step, reports any
 * exception through ExceptionSender, and releases the lock in finally.
 */
package com.alnonia.mobiledissector.collector.event;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.sender.sendmethod.ExceptionSender;
import com.alnonia.mobiledissector.util.CacheLock;

public class EventThread implements Runnable {

    private Context _context;
    private String _action;
    private String _label;
    private String _category;
    private int _value;
    /**
     * -1 means no timed event; only the second constructor sets a real id.
     */
    private int _eventId = -1;
    private Boolean _isTimeEvent;

    public EventThread(Context context, String action, String category,
                       String label, int value) {
        _context = context;
        _action = action;
        _label = label;
        _value = value;
        _category = category;
        _isTimeEvent = false;
    }

    public EventThread(Context context, int eventId) {
        _context = context;
        _eventId = eventId;
        _isTimeEvent = true;
    }

    @Override
    public void run() {

        try {
            CacheLock.lock();

            EventHandler eventHandler = new EventHandler();

            // A timed thread built with id -1 falls into the plain-event branch with its unset
            // fields.
            if (_isTimeEvent && _eventId != -1) {
                EventManager.endEvent(_eventId, _context);
            } else {
                eventHandler.handleEvent(_context, _action, _label, _value, _category);
            }
            eventHandler.processPolicy(_context);

        } catch (Exception ex) {
            ExceptionSender exSender = new ExceptionSender(_context);
            exSender.handleError(ex.getLocalizedMessage(), Constant.ERROR, ex, _context);
        } finally {
            CacheLock.unlock();
        }
    }
}
