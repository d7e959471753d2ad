/*
 * Mutable record of public fields; the constructor sets only character, leaving the other ints
 * zero and rows null.
 */
package unnamed;

public class Block
{
	public int character 	= 0;
	public int advance 	= 0;
	public int width 	= 0;
	public int height 	= 0;
	public int xOffset 	= 0;
	public int yOffset 	= 0;
	public long[] rows = null;

	public Block(int character)
	{
		this.character = character;
	}
}
