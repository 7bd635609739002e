// Stand-in for the Bukkit/Paper server API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Registered(Listener listener, Method method, EventPriority priority) {}

    private final List<Registered> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned; Bukkit also finds non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Registered(listener, method, handler.priority()));
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    public void callEvent(Event event) {
        for (Registered h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A failing handler aborts the call; Bukkit logs it and continues.
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
