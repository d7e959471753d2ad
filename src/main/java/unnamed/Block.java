package unnamed;

public class Block
{
	public int left 	= 0;
	public int top 		= 0;
	public int right 	= 0;
	public int bottom 	= 0;
	public int flags 	= 0;
	public int bits 	= 0;
	public long[] values = null;

	public Block(int level)
	{
		left = level;
	}
}
