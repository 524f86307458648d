/*
 * Parses and formats short markup directives of three kinds: a closing tag, a tag carrying up to
 * three numbers, and a tag carrying one integer. parse expects the text between the angle
 * brackets, without the brackets, and fills a Directive built with the no-argument constructor, so
 * any parameter left out keeps its default. toString rebuilds the bracketed form from kind and the
 * fields. The kind code is also the index into KINDS, which ties parse, indexOfKind and toString
 * together.
 */
package unnamed;

public class Directive
{
	/**
	 * Kind codes 0, 1 and 2 index KINDS; toString fails with an index error for any other value.
	 */
	public byte	kind = 1;
	public static final char KINDS[] =
	{
		'/', 'c', 'i'
	};
	public int first;
	public int second;
	public byte third;
	public int value;
	/**
	 * The no-argument constructor reads these defaults when it runs, so changing them affects
	 * every later Directive and every parse; 16777215 prints as ffffff in toString.
	 */
	public static int DEFAULT_FIRST = 16777215;
	public static int DEFAULT_SECOND = 0;
	public static byte DEFAULT_THIRD = 0;

	public Directive()
	{
		first = DEFAULT_FIRST;
		second = DEFAULT_SECOND;
		third = DEFAULT_THIRD;
	}

	public Directive(int first, int second, byte third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
	}

	//tags={0:"</c>",1:"<c=...>",2:"<i=...>"}
	public static Directive parse(String directive)
	{
		// Any failure is printed and turns into a null result, including a null or empty string,
		// an unknown leading character or a bad number.
		try
		{
			Directive dir = new Directive();
			directive = directive.toLowerCase();
			char kind = directive.charAt(0);
			int comma;
			
			if (kind == KINDS[0])
			{
				dir.kind = 0;
				if (directive.length() != 2)
				{
					throw new Exception(
					        "syntax error: " + directive);
				}
				if (directive.charAt(1) != KINDS[1])
				{
					throw new Exception(
					        "syntax error: " + directive);
				}
				return dir;
			}
			
			if (kind == KINDS[1])
			{
				dir.kind = 1;
				comma = directive.indexOf('=');
				if (comma < 0)
				{
					throw new Exception("syntax error: without '='");
				}
				String[] params;
				params = BitmapFont.split(
				        directive.substring(comma + 1),
				        ',');
				if (params == null)
				{
					throw new Exception(
					        "syntax error: " + directive);
				}
				else if (params.length == 0 || params.length > 3)
				{
					throw new Exception(
					        "syntax error: " + directive);
				}
				if (params[0].trim().length() > 0)
				{
					// The first two numbers are read as hex and the third as decimal, e.g.
					// "c=ff00,10,3" gives first 65280, second 16 and third 3.
					dir.first = Integer.parseInt(params[0], 16);
				}
				if (params.length > 1
				        && params[1].trim().length() > 0)
				{
					dir.second = Integer.parseInt(params[1], 16);
				}
				if (params.length > 2
				        && params[2].trim().length() > 0)
				{
					dir.third = Byte.parseByte(params[2]);
				}
				return dir;
			}
			
			if (kind == KINDS[2])
			{
				dir.kind = 2;
				comma = directive.indexOf('=');
				if (comma < 0)
				{
					throw new Exception("syntax error: without '='");
				}
				// An empty value leaves value at 0.
				String param = directive.substring(comma + 1);
				if (param.trim().length() > 0)
				{
					dir.value = Integer.parseInt(param);
				}
				return dir;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static int indexOfKind(char kind)
	{
		// Returns the kind code for a leading character, or -1 when no entry matches.
		for (int i = 0; i < KINDS.length; i++)
		{
			if (kind == KINDS[i])
			return i;
		}
		return -1;
	}

	public String toString()
	{
		StringBuffer sb;
		sb = new StringBuffer();
		sb.append('<');
		sb.append(KINDS[kind]);
		if (kind == 0)
		{
			sb.append(KINDS[1]);
		}
		else if (kind == 1)
		{
			sb.append('=');
			// Hex with no prefix for the first two numbers and decimal for the third, the same
			// radixes parse uses.
			sb.append(Integer.toHexString(first));
			sb.append(',');
			sb.append(Integer.toHexString(second));
			sb.append(',');
			sb.append(third);
		}
		else if (kind == 2)
		{
			sb.append('=');
			sb.append(value);
		}
		sb.append('>');
		return sb.toString();
	}
}
