/*
 * Puts what the caller supplies into process-wide holders in one call: the context provider,
 * logger, range provider, sport info, callback factory and scan listener. Each start call
 * overwrites all of them, and the four-argument form passes null for the factory and the parser.
 */
package accessory.sync;

import app.context2.ContextHolder;
import app.context2.ContextProvider;
import app.device.util.BleLog;
import app.device.util.BleLogger;
import app.sport.proxy.SportInfoProxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeviceConnector {

    /**
     * Null until start runs, and again after the four-argument start.
     */
    public static DeviceFactory factory;

    public static void start(@NotNull ContextProvider context, @NotNull BleLogger logger, @NotNull DeviceInfo info, @NotNull RangeProvider range) {
        start(context, logger, info, range, null, null);
    }

    public static void start(@NotNull ContextProvider context, @NotNull BleLogger logger, @NotNull DeviceInfo info, @NotNull RangeProvider range, @Nullable DeviceFactory factory, @Nullable DeviceParser parser) {
        ContextHolder.INSTANCE.setProvider(context);
        BleLog.registerImpl(logger);
        RangeHolder.INSTANCE.setProvider(range);
        SportInfoProxy.INSTANCE.setImpl(info);
        DeviceConnector.factory = factory;
        ScanDispatcher.INSTANCE.setListener(parser);
    }
}
