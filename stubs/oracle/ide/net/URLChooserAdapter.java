// Stand-in for the IDE's empty URL chooser listener.
package oracle.ide.net;

public class URLChooserAdapter {
}
