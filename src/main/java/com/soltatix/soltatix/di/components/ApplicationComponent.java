package com.soltatix.soltatix.di.components;

import android.app.Application;

import com.soltatix.soltatix.di.modules.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    Application application();
}
