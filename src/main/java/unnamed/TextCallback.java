/*
 * Abstract callback that receives a piece of text through onText.
 */
package unnamed;

public abstract class TextCallback
{
	public abstract void onText(CharSequence s);
}
