/** Real pixels for every test, in one sandbox, so the server stand-in is started once per JVM. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.norrifen.fallah;

import org.robolectric.annotation.GraphicsMode;
