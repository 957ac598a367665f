/*
 * Wires the provider graph for the Firebase Performance entry point. Each dependency comes from a
 * module factory bound to one FirebasePerformanceModule, and the FirebasePerformance factory
 * receives those providers and is wrapped by DoubleCheckProvider.doubleCheck. Callers must go
 * through Builder: set appModule, then build, which runs initialize once from the constructor.
 * getPerfMonitor then reads from the wrapped provider.
 */
package app.perf.inject;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import javax.inject.Provider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.FirebasePerformance_Factory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesFirebaseAppFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesConfigResolverFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesFirebaseInstallationsFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesRemoteConfigComponentFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesRemoteConfigManagerFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesSessionManagerFactory;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule_ProvidesTransportFactoryProviderFactory;
import com.google.android.datatransport.TransportFactory;

import inject.Checks;
import inject.DoubleCheckProvider;

public final class PerfComponent implements PerfComponentApi {
    private Provider<FirebaseApp> firebaseAppProvider;

    private Provider<com.google.firebase.inject.Provider<RemoteConfigComponent>> remoteConfigProvider;

    private Provider<FirebaseInstallationsApi> installationsProvider;

    private Provider<com.google.firebase.inject.Provider<TransportFactory>> transportProvider;

    private Provider<RemoteConfigManager> remoteConfigManagerProvider;

    private Provider<com.google.firebase.perf.config.ConfigResolver> configProvider;

    private Provider<SessionManager> sessionManagerProvider;

    private Provider<FirebasePerformance> perfMonitorProvider;

    /**
     * Private, so Builder.build is the only way to create a component.
     */
    private PerfComponent(FirebasePerformanceModule module) {
        initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every provider field must be assigned before the FirebasePerformance_Factory.create call at
     * the end, which reads them. Moving that call earlier would pass null providers.
     */
    private void initialize(FirebasePerformanceModule module) {
        this.firebaseAppProvider = FirebasePerformanceModule_ProvidesFirebaseAppFactory.create(module);
        this.remoteConfigProvider = FirebasePerformanceModule_ProvidesRemoteConfigComponentFactory.create(module);
        this.installationsProvider = FirebasePerformanceModule_ProvidesFirebaseInstallationsFactory.create(module);
        this.transportProvider = FirebasePerformanceModule_ProvidesTransportFactoryProviderFactory.create(module);
        this.remoteConfigManagerProvider = FirebasePerformanceModule_ProvidesRemoteConfigManagerFactory.create(module);
        this.configProvider = FirebasePerformanceModule_ProvidesConfigResolverFactory.create(module);
        // Kept in a local so the same factory object is stored in the field and passed straight to
        // the FirebasePerformance factory.
        FirebasePerformanceModule_ProvidesSessionManagerFactory sessionManagerFactory = FirebasePerformanceModule_ProvidesSessionManagerFactory.create(module);
        this.sessionManagerProvider = sessionManagerFactory;
        // Argument order must match the create parameters: app, remote config component,
        // installations, transport, config manager, config resolver, session manager. Swapping two
        // providers of compatible type would not be caught.
        this.perfMonitorProvider = DoubleCheckProvider.doubleCheck(FirebasePerformance_Factory.create(this.firebaseAppProvider, this.remoteConfigProvider, this.installationsProvider, this.transportProvider, this.remoteConfigManagerProvider, this.configProvider, sessionManagerFactory));
    }

    @Override
    public FirebasePerformance getPerfMonitor() {
        // Each call goes through the double-check wrapper instead of calling the factory directly.
        return this.perfMonitorProvider.get();
    }

    public static final class Builder {
        private FirebasePerformanceModule module;

        private Builder() {
        }

        public PerfComponentApi build() {
            // Verifies that appModule supplied a module before the component is constructed.
            Checks.checkBuilderSet(this.module, FirebasePerformanceModule.class);
            return new PerfComponent(this.module);
        }

        public Builder appModule(FirebasePerformanceModule module) {
            // The module passes through Checks.requireInstance before it is stored. A second call
            // replaces the first module. Returning this allows chaining into build.
            this.module = Checks.requireInstance(module);
            return this;
        }
    }
}
