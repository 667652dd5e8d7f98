/*
 * Dagger module that supplies one Otto Bus, kept as a singleton within its component.
 */
package com.soltatix.soltatix.di.modules;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class BusModule {

    @Provides
    @Singleton
    Bus provideBus() {
        return new Bus();
    }
}
