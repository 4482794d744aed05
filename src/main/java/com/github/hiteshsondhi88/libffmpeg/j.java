/*
 * Declares an interface with two no-argument void methods, c and d.
 */
package com.github.hiteshsondhi88.libffmpeg;

interface j {
    void c();

    void d();
}
