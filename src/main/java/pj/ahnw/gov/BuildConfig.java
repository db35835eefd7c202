package pj.ahnw.gov;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
