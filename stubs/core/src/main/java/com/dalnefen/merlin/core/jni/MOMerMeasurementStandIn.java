// Stand-in (not project code): the natives of MOMerMeasurement from the missing library MOMerlinCoreJni:
// a length with its unit and the resolution its pixels are counted at (pure computation).
package com.dalnefen.merlin.core.jni;

/**
 * Stand-in natives of {@link MOMerMeasurement}. A measurement is a value in a unit (codes of
 * {@link MOIMerUnitConstants}) with a resolution: so many pixels per resolution unit (inches or
 * centimetres; 100 per centimetre is 254 per inch). A new measurement starts as its resolution (value
 * and unit), which is how the code makes measurements that carry a resolution; made without one
 * (unit kUnitCurrent) it takes the user's default resolution. Points, picas and columns follow the
 * user's measurement preferences.
 */
final class MOMerMeasurementStandIn
{
	private MOMerMeasurementStandIn()
	{
	}

	/**
	 * The native measurement.
	 */
	static final class MeasurementState
	{
		MeasurementState(MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs, double res, int resUnit)
		{
			this.prefs = prefs;
			if (resUnit < 0 || resUnit >= MOIMerUnitConstants.kNumUnits)
			{
				res = prefs.resolution();
				resUnit = prefs.resolutionUnit();
			}
			this.resolution = res;
			this.resolutionUnit = resUnit;
			this.value = res;
			this.unit = resUnit;
		}

		final MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs;
		final double resolution;
		final int resolutionUnit;
		double value;
		int unit;

		/** Pixels per inch of the resolution; the default one when it is not a usable resolution. */
		double dotsPerInch()
		{
			if (resolution > 0.0 && resolutionUnit != MOIMerUnitConstants.kUnitPixels)
			{
				return resolution / prefs.inchesPerUnit(resolutionUnit, null);
			}
			return prefs.resolution() / prefs.inchesPerUnit(prefs.resolutionUnit(), null);
		}

		double inchesPerUnit(int aUnit)
		{
			return (aUnit == MOIMerUnitConstants.kUnitPixels) ? 1.0 / dotsPerInch() : prefs.inchesPerUnit(aUnit, null);
		}

		synchronized double inches()
		{
			return value * inchesPerUnit(unit);
		}

		synchronized void setInches(double inches)
		{
			value = inches / inchesPerUnit(unit);
		}

		synchronized int pixels()
		{
			return (int)Math.round((unit == MOIMerUnitConstants.kUnitPixels) ? value : inches() * dotsPerInch());
		}
	}

	static MeasurementState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, MeasurementState.class);
	}

	/** The resolution lives in the measurement itself: there is no related native object (0). */
	static long newNativeReference(MOMerMeasurement self, long inMeasurementPrefsRef, double inRes, int inResUnit,
			long[] outRelatedObjectRefStorage)
	{
		MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs
				= StandInHandles.get(inMeasurementPrefsRef, MOMerMeasurementPrefsStandIn.MeasurementPrefsState.class);
		if (outRelatedObjectRefStorage != null && outRelatedObjectRefStorage.length > 0)
		{
			outRelatedObjectRefStorage[0] = 0;
		}
		return StandInHandles.add(new MeasurementState(prefs, inRes, inResUnit));
	}

	static void deleteNativeReference(MOMerMeasurement self, long inNativeRef, long[] inRelatedObjectRefStorage)
	{
		StandInHandles.remove(inNativeRef);
	}

	/** A unit of kUnitCurrent keeps the unit. */
	static void nativeSetMeasurement(MOMerMeasurement self, long inNativeRef, double inValue, int inMerUnit)
	{
		MeasurementState m = state(inNativeRef);
		synchronized (m)
		{
			m.value = inValue;
			if (inMerUnit != MOIMerUnitConstants.kUnitCurrent)
			{
				m.unit = inMerUnit;
			}
		}
	}

	static double nativeGetMeasurement(MOMerMeasurement self, long inNativeRef)
	{
		MeasurementState m = state(inNativeRef);
		synchronized (m)
		{
			return m.value;
		}
	}

	static int nativeGetUnit(MOMerMeasurement self, long inNativeRef)
	{
		MeasurementState m = state(inNativeRef);
		synchronized (m)
		{
			return m.unit;
		}
	}

	static void nativeSetFromPixels(MOMerMeasurement self, long inNativeRef, int inPixels)
	{
		MeasurementState m = state(inNativeRef);
		m.setInches(inPixels / m.dotsPerInch());
	}

	static double nativeGetInches(MOMerMeasurement self, long inNativeRef)
	{
		return state(inNativeRef).inches();
	}

	static int nativeGetPixels(MOMerMeasurement self, long inNativeRef)
	{
		return state(inNativeRef).pixels();
	}

	/** Changes the unit and keeps the length. */
	static void nativeConvertToUnit(MOMerMeasurement self, long inNativeRef, int inMerUnit)
	{
		MeasurementState m = state(inNativeRef);
		synchronized (m)
		{
			if (inMerUnit != MOIMerUnitConstants.kUnitCurrent && inMerUnit != m.unit)
			{
				double inches = m.inches();
				m.unit = inMerUnit;
				m.setInches(inches);
			}
		}
	}
}
