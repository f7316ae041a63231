/*
 * Supplies the list of package instances to register, in a fixed order. Each call to getModules
 * creates fresh instances of all twenty-one packages.
 */
package com.calrovo.modules;

import expo.modules.av.AVPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.mailcomposer.MailComposerPackage;
import expo.modules.splashscreen.SplashScreenPackage;
import expo.modules.updates.UpdatesPackage;

import i.a.a.a.b;
import i.a.h.g_2;

import java.util.Arrays;
import java.util.List;

import org.unimodules.core.interfaces.Package;

public class ModuleRegistry {
    public List<Package> getModules() {
        // Arrays.asList returns a fixed-size list backed by the array. Callers get entries in
        // exactly this order; set works, but add or remove throws UnsupportedOperationException.
        return Arrays.asList(
                new b(),
                new i.a.b.b(),
                new AVPackage(),
                new i.a.c.b(),
                new i.a.d.b(),
                new i.a.e.b(),
                new FileSystemPackage(),
                new i.a.f.b(),
                new i.a.g.b(),
                new ImagePickerPackage(),
                new g_2(),
                new i.a.i.b(),
                new i.a.j.b(),
                new MailComposerPackage(),
                new i.a.k.a(),
                new i.a.l.b(),
                new i.a.m.b(),
                new SplashScreenPackage(),
                new i.a.o.b(),
                new UpdatesPackage(),
                new i.a.q.l_2()
        );
    }
}
