// Stand-in (not project code): the natives of MOMerColumnSpec from the missing library MOMerlinCoreJni:
// a column definition (column width and gutter) tied to the user's measurement preferences.
package com.dalnefen.merlin.core.jni;

/**
 * Stand-in natives of {@link MOMerColumnSpec}; the object behind a handle is a
 * {@link MOMerMeasurementPrefsStandIn.ColumnSpecState}, made with the user's stored column definition.
 * A unit of kUnitCurrent keeps the unit a value had.
 */
final class MOMerColumnSpecStandIn
{
	private MOMerColumnSpecStandIn()
	{
	}

	private static MOMerMeasurementPrefsStandIn.ColumnSpecState spec(long ref)
	{
		return StandInHandles.get(ref, MOMerMeasurementPrefsStandIn.ColumnSpecState.class);
	}

	static long newNativeReference(MOMerColumnSpec self, long measurementPrefsRef)
	{
		MOMerMeasurementPrefsStandIn.MeasurementPrefsState prefs
				= StandInHandles.get(measurementPrefsRef, MOMerMeasurementPrefsStandIn.MeasurementPrefsState.class);
		return StandInHandles.add(new MOMerMeasurementPrefsStandIn.ColumnSpecState(prefs));
	}

	static void deleteNativeReference(MOMerColumnSpec self, long ref)
	{
		StandInHandles.remove(ref);
	}

	static void nativeSetWidth(MOMerColumnSpec self, long ref, double width, int widthUnit)
	{
		MOMerMeasurementPrefsStandIn.ColumnSpecState spec = spec(ref);
		spec.width = width;
		if (widthUnit != MOIMerUnitConstants.kUnitCurrent)
		{
			spec.widthUnit = widthUnit;
		}
	}

	static void nativeSetGutter(MOMerColumnSpec self, long ref, double gutter, int gutterUnit)
	{
		MOMerMeasurementPrefsStandIn.ColumnSpecState spec = spec(ref);
		spec.gutter = gutter;
		if (gutterUnit != MOIMerUnitConstants.kUnitCurrent)
		{
			spec.gutterUnit = gutterUnit;
		}
	}

	static double nativeGetWidth(MOMerColumnSpec self, long ref)
	{
		return spec(ref).width;
	}

	static int nativeGetWidthUnit(MOMerColumnSpec self, long ref)
	{
		return spec(ref).widthUnit;
	}

	static double nativeGetGutter(MOMerColumnSpec self, long ref)
	{
		return spec(ref).gutter;
	}

	static int nativeGetGutterUnit(MOMerColumnSpec self, long ref)
	{
		return spec(ref).gutterUnit;
	}

	static double nativeColumnsToInches(MOMerColumnSpec self, long ref, double columns)
	{
		return spec(ref).columnsToInches(columns);
	}

	static double nativeInchesToColumns(MOMerColumnSpec self, long ref, double inches)
	{
		return spec(ref).inchesToColumns(inches);
	}

	/** Orders by the width of one column with its gutter, then by the gutter alone. */
	static int nativeCompare(MOMerColumnSpec self, long ref, long otherRef)
	{
		MOMerMeasurementPrefsStandIn.ColumnSpecState a = spec(ref);
		MOMerMeasurementPrefsStandIn.ColumnSpecState b = spec(otherRef);
		int retVal = Double.compare(a.widthInInches() + a.gutterInInches(), b.widthInInches() + b.gutterInInches());
		return (retVal != 0) ? retVal : Double.compare(a.gutterInInches(), b.gutterInInches());
	}
}
