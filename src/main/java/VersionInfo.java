/**
 * Prints a two-line console banner with the engine title and a version built from three static
 * numbers, giving v1.0.0.
 */
public final class VersionInfo {
  private static String title = "Engine Of 横版过关";
  private static int majorVersion = 1;
  private static int minorVersion = 0;
  private static int patchVersion = 0;

  public static final void printBanner() {

    System.out.println("<<< " + title + " >>>");
    System.out.println("\tCurrent Version: v" + majorVersion + "." + minorVersion + "." + patchVersion);
  }
}
