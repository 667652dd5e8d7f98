package com.soltatix.soltatix.di.components;

import com.soltatix.soltatix.di.modules.BusModule;
import com.squareup.otto.Bus;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = BusModule.class)
public interface BusComponent {

    Bus bus();
}
