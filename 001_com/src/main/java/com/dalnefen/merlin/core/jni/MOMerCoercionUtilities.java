/*
 * Adds nothing to MOMCCoercionUtilities; only gives it a package-private subclass name.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCoercionUtilities;

class MOMerCoercionUtilities extends MOMCCoercionUtilities {}
