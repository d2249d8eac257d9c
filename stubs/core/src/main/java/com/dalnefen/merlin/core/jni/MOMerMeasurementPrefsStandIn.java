// Stand-in (not project code): the natives of MOMerMeasurementPrefs from the missing library
// MOMerlinCoreJni: the logged-in user's measurement preferences (points, picas, default resolution,
// column definition), kept with the user's server preferences in the stand-in archive.
package com.dalnefen.merlin.core.jni;

import java.io.IOException;

import standin.archive.PrefsStore;
import standin.archive.Session;

/**
 * Stand-in natives of {@link MOMerMeasurementPrefs}. The values live in the preference category
 * {@value #CATEGORY} of the user (else the user's groups, else the server default, else the built-in
 * defaults below); setters change the user's values, nativeFlush writes them. Unit codes are those of
 * {@link MOIMerUnitConstants}.
 */
final class MOMerMeasurementPrefsStandIn
{
	private MOMerMeasurementPrefsStandIn()
	{
	}

	static final String CATEGORY = "UNITS";
	static final String TRADITIONAL_POINTS_KEY = "/UNITS.TRADITIONALPOINTS";
	static final String DECIMAL_PICAS_KEY = "/UNITS.DECIMALPICAS";
	static final String RESOLUTION_KEY = "/UNITS.DEFAULTRESOLUTION";
	static final String RESOLUTION_UNIT_KEY = "/UNITS.DEFAULTRESOLUTIONUNIT";
	static final String COLUMN_WIDTH_KEY = "/UNITS.COLUMNWIDTH";
	static final String COLUMN_WIDTH_UNIT_KEY = "/UNITS.COLUMNWIDTHUNIT";
	static final String GUTTER_KEY = "/UNITS.GUTTER";
	static final String GUTTER_UNIT_KEY = "/UNITS.GUTTERUNIT";

	/** 72 pixels per inch; a column of 12 picas with a gutter of 1 pica. */
	private static final double DEFAULT_RESOLUTION = 72.0;
	private static final double DEFAULT_COLUMN_WIDTH = 12.0;
	private static final double DEFAULT_GUTTER = 1.0;

	/**
	 * The native measurement preferences object of a session.
	 */
	static final class MeasurementPrefsState
	{
		MeasurementPrefsState(Session session)
		{
			this.session = session;
		}

		final Session session;

		String get(String key)
		{
			try
			{
				return session.getArchive().getPrefs().get(session.getUser(), CATEGORY, key);
			}
			catch (IOException ioe)
			{
				System.err.println("[standin] could not read preferences: " + ioe.getMessage());
				return null;
			}
		}

		void set(String key, String value)
		{
			try
			{
				session.getArchive().getPrefs().set(session.getUser(), CATEGORY, key, value);
			}
			catch (IOException ioe)
			{
				System.err.println("[standin] could not read preferences: " + ioe.getMessage());
			}
		}

		boolean getBoolean(String key)
		{
			return Boolean.parseBoolean(get(key));
		}

		double getDouble(String key, double defaultValue)
		{
			String value = get(key);
			try
			{
				return (value == null) ? defaultValue : Double.parseDouble(value.trim());
			}
			catch (NumberFormatException nfe)
			{
				return defaultValue;
			}
		}

		int getUnit(String key, int defaultUnit)
		{
			String value = get(key);
			try
			{
				int unit = (value == null) ? defaultUnit : Integer.parseInt(value.trim());
				return (unit >= 0 && unit < MOIMerUnitConstants.kNumUnits) ? unit : defaultUnit;
			}
			catch (NumberFormatException nfe)
			{
				return defaultUnit;
			}
		}

		double resolution()
		{
			return getDouble(RESOLUTION_KEY, DEFAULT_RESOLUTION);
		}

		/** Inches or centimetres: the unit the resolution counts pixels per. */
		int resolutionUnit()
		{
			return getUnit(RESOLUTION_UNIT_KEY, MOIMerUnitConstants.kUnitInches);
		}

		double dotsPerInch()
		{
			return resolution() / inchesPerUnit(resolutionUnit(), null);
		}

		/**
		 * How many inches one of the unit is; columns are measured by the column definition, pixels by
		 * the default resolution.
		 */
		double inchesPerUnit(int unit, ColumnSpecState columns)
		{
			boolean traditional = getBoolean(TRADITIONAL_POINTS_KEY);
			switch (unit)
			{
				case MOIMerUnitConstants.kUnitPoints:
					return 1.0 / (traditional ? 72.27 : 72.0);
				case MOIMerUnitConstants.kUnitPicas:
					return 12.0 / (traditional ? 72.27 : 72.0);
				case MOIMerUnitConstants.kUnitPixels:
					return 1.0 / dotsPerInch();
				case MOIMerUnitConstants.kUnitCentimeters:
					return 1.0 / 2.54;
				case MOIMerUnitConstants.kUnitColumns:
					ColumnSpecState spec = (columns != null) ? columns : new ColumnSpecState(this);
					return spec.columnsToInches(1.0);
				default:
					return 1.0;
			}
		}
	}

	/**
	 * A native column definition: column width and gutter, each with its unit.
	 */
	static final class ColumnSpecState
	{
		ColumnSpecState(MeasurementPrefsState prefs)
		{
			this.prefs = prefs;
			width = prefs.getDouble(COLUMN_WIDTH_KEY, DEFAULT_COLUMN_WIDTH);
			widthUnit = prefs.getUnit(COLUMN_WIDTH_UNIT_KEY, MOIMerUnitConstants.kUnitPicas);
			gutter = prefs.getDouble(GUTTER_KEY, DEFAULT_GUTTER);
			gutterUnit = prefs.getUnit(GUTTER_UNIT_KEY, MOIMerUnitConstants.kUnitPicas);
		}

		final MeasurementPrefsState prefs;
		double width;
		int widthUnit;
		double gutter;
		int gutterUnit;

		double widthInInches()
		{
			return width * prefs.inchesPerUnit(widthUnit, this);
		}

		double gutterInInches()
		{
			return gutter * prefs.inchesPerUnit(gutterUnit, this);
		}

		/** n columns span n column widths and the n - 1 gutters between them. */
		double columnsToInches(double columns)
		{
			return columns * widthInInches() + (columns - 1.0) * gutterInInches();
		}

		double inchesToColumns(double inches)
		{
			double step = widthInInches() + gutterInInches();
			return (step > 0.0) ? (inches + gutterInInches()) / step : 0.0;
		}

		void copyFrom(ColumnSpecState other)
		{
			width = other.width;
			widthUnit = other.widthUnit;
			gutter = other.gutter;
			gutterUnit = other.gutterUnit;
		}
	}

	private static MeasurementPrefsState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, MeasurementPrefsState.class);
	}

	static boolean nativeUseTraditionalPoints(MOMerMeasurementPrefs self, long nativeReference)
	{
		return state(nativeReference).getBoolean(TRADITIONAL_POINTS_KEY);
	}

	static void nativeSetUseTraditionalPoints(MOMerMeasurementPrefs self, long nativeReference, boolean flag)
	{
		state(nativeReference).set(TRADITIONAL_POINTS_KEY, Boolean.toString(flag));
	}

	static boolean nativeUseDecimalPicas(MOMerMeasurementPrefs self, long nativeReference)
	{
		return state(nativeReference).getBoolean(DECIMAL_PICAS_KEY);
	}

	static void nativeSetUseDecimalPicas(MOMerMeasurementPrefs self, long nativeReference, boolean flag)
	{
		state(nativeReference).set(DECIMAL_PICAS_KEY, Boolean.toString(flag));
	}

	static double nativeGetDefaultResolution(MOMerMeasurementPrefs self, long nativeReference)
	{
		return state(nativeReference).resolution();
	}

	static int nativeGetDefaultResolutionUnit(MOMerMeasurementPrefs self, long nativeReference)
	{
		return state(nativeReference).resolutionUnit();
	}

	/** A unit of kUnitCurrent keeps the resolution's unit. */
	static void nativeSetDefaultResolution(MOMerMeasurementPrefs self, long nativeReference, double inRes, int inMerUnit)
	{
		MeasurementPrefsState prefs = state(nativeReference);
		prefs.set(RESOLUTION_KEY, Double.toString(inRes));
		if (inMerUnit != MOIMerUnitConstants.kUnitCurrent)
		{
			prefs.set(RESOLUTION_UNIT_KEY, Integer.toString(inMerUnit));
		}
	}

	static void nativeGetColumnDefinition(MOMerMeasurementPrefs self, long nativeReference, long columnSpecReference)
	{
		StandInHandles.get(columnSpecReference, ColumnSpecState.class).copyFrom(new ColumnSpecState(state(nativeReference)));
	}

	static void nativeSetColumnDefinition(MOMerMeasurementPrefs self, long nativeReference, long columnSpecReference)
	{
		MeasurementPrefsState prefs = state(nativeReference);
		ColumnSpecState spec = StandInHandles.get(columnSpecReference, ColumnSpecState.class);
		prefs.set(COLUMN_WIDTH_KEY, Double.toString(spec.width));
		prefs.set(COLUMN_WIDTH_UNIT_KEY, Integer.toString(spec.widthUnit));
		prefs.set(GUTTER_KEY, Double.toString(spec.gutter));
		prefs.set(GUTTER_UNIT_KEY, Integer.toString(spec.gutterUnit));
	}

	static void nativeFlush(MOMerMeasurementPrefs self, long nativeReference)
	{
		PrefsStore store = state(nativeReference).session.getArchive().getPrefs();
		try
		{
			store.flush();
		}
		catch (IOException ioe)
		{
			System.err.println("[standin] could not write preferences: " + ioe.getMessage());
		}
	}
}
