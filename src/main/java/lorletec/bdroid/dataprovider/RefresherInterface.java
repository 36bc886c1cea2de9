/*
 * Callback that onPostExecute invokes with the result once a fetch ends.
 */
package lorletec.bdroid.dataprovider;

public interface RefresherInterface {
    void refreshGUI(BuschenschankFetcherThreadReturn param);
}
