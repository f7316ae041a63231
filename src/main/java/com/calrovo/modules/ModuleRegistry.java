package com.calrovo.modules;

import expo.modules.av.d_2;
import expo.modules.filesystem.c;
import expo.modules.imagepicker.e_2;

import i.a.a.a.b;
import i.a.h.g_2;
import i.a.p.j_2;

import java.util.Arrays;
import java.util.List;

import l.d.a.j.l_2;

/**
 * Arrays.asList returns a fixed-size list, so callers cannot add or remove modules. Each call
 * builds new instances, so no module object is shared between calls.
 */
public class ModuleRegistry {
    public List<l_2> getModules() {
        return Arrays.asList(
                new b(),
                new i.a.b.b(),
                new d_2(),
                new i.a.c.b(),
                new i.a.d.b(),
                new i.a.e.b(),
                new c(),
                new i.a.f.b(),
                new i.a.g.b(),
                new e_2(),
                new g_2(),
                new i.a.i.b(),
                new i.a.j.b(),
                new expo.modules.mailcomposer.b(),
                new i.a.k.a(),
                new i.a.l.b(),
                new i.a.m.b(),
                new i.a.n.g_2(),
                new i.a.o.b(),
                new j_2(),
                new i.a.q.l_2()
        );
    }
}
