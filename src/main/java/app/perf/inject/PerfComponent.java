package app.perf.inject;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.c_2;

import app.component.ComponentProvider;
import app.di.InstanceProvider;
import app.firebase.FirebaseAppInstance;
import app.installations.InstallationsApi;
import app.perf.PerfMonitor;
import app.perf.PerfMonitorFactory;
import app.perf.module.AppInstanceFactory;
import app.perf.module.ConfigFactory;
import app.perf.module.InstallationsFactory;
import app.perf.module.PerfModule;
import app.perf.module.RemoteConfigComponentFactory;
import app.perf.module.RemoteConfigManagerFactory;
import app.perf.module.SessionManagerFactory;
import app.perf.module.TransportProviderFactory;
import app.transport.EventTransportFactory;

import inject.BuilderChecks;
import inject.DoubleCheckProvider;

/**
 * Wires every provider from one PerfModule and exposes only the PerfMonitor; all other providers
 * stay internal.
 */
public final class PerfComponent implements PerfComponentApi {
    private InstanceProvider<FirebaseAppInstance> firebaseAppProvider;

    private InstanceProvider<ComponentProvider<c_2>> remoteConfigProvider;

    private InstanceProvider<InstallationsApi> installationsProvider;

    private InstanceProvider<ComponentProvider<EventTransportFactory>> transportProvider;

    private InstanceProvider<RemoteConfigManager> remoteConfigManagerProvider;

    private InstanceProvider<com.google.firebase.perf.config.a_2> configProvider;

    private InstanceProvider<SessionManager> sessionManagerProvider;

    private InstanceProvider<PerfMonitor> perfMonitorProvider;

    private PerfComponent(PerfModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * PerfMonitorFactory on the last line reads the fields assigned here, so every field must be
     * set before that call.
     */
    private void initialize(PerfModule module) {
        this.firebaseAppProvider = AppInstanceFactory.create(module);
        this.remoteConfigProvider = RemoteConfigComponentFactory.create(module);
        this.installationsProvider = InstallationsFactory.create(module);
        this.transportProvider = TransportProviderFactory.create(module);
        this.remoteConfigManagerProvider = RemoteConfigManagerFactory.create(module);
        this.configProvider = ConfigFactory.create(module);
        // The local and sessionManagerProvider hold the same object; the monitor gets the local
        // directly.
        SessionManagerFactory sessionManagerFactory = SessionManagerFactory.create(module);
        this.sessionManagerProvider = sessionManagerFactory;
        // Wrapped in doubleCheck so the monitor is built once for this component and shared by
        // every getPerfMonitor call.
        this.perfMonitorProvider = DoubleCheckProvider.doubleCheck(PerfMonitorFactory.create(this.firebaseAppProvider, this.remoteConfigProvider, this.installationsProvider, this.transportProvider, this.remoteConfigManagerProvider, this.configProvider, sessionManagerFactory));
    }

    @Override
    public PerfMonitor getPerfMonitor() {
        return this.perfMonitorProvider.get();
    }

    public static final class Builder {
        private PerfModule module;

        private Builder() {
        }

        public PerfComponentApi build() {
            // Building is refused until appModule has supplied a module.
            BuilderChecks.checkBuilderSet(this.module, PerfModule.class);
            return new PerfComponent(this.module);
        }

        public Builder appModule(PerfModule module) {
            // A null module is rejected here rather than at build time.
            this.module = BuilderChecks.requireInstance(module);
            return this;
        }
    }
}
