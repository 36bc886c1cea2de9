/*
 * Carries the refresh target and the unfiltered-request flag to onPostExecute.
 */
package lorletec.bdroid.dataprovider;

public class BuschenschankFetcherThreadReturn {
    public RefresherInterface guiObject      = null;
    public boolean            allLoaded      = false;
}
