/*
 * Runs line scripts loaded from a resource, one UTF string per line, against a table of integer
 * variables that every runner shares. Each line is a hex label after a leading x, plus an optional
 * argument list. Labels 0 to 6 are handled here as if, else, end, finish, assign, echo and wait;
 * every other label, including -1 for a line without the x, goes to controller.runCommand.
 * loadScript runs from the first line at once until a wait or the end; waitFrames pauses, tick
 * counts frames, and resumeScript continues from the line after the wait. The controller's run
 * state mirrors this: 1 running, 2 waiting, 3 finished.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScriptRunner
{
	/**
	 * Binary operators for assign, searched in this order; assign maps them to addition,
	 * subtraction, multiplication, division and remainder.
	 */
	private static final char[] OPERATORS =
	{
		(char) 43, (char) 45,
		(char) 42, (char) 47,
		(char) 37
	};
	/**
	 * Comparison characters for evalComparison; entries 0 and 1 followed by entry 3 form
	 * two-character operators.
	 */
	private static final char[] COMPARATORS =
	{
		(char) 60, (char) 62,
		(char) 33, (char) 61
	};
	private String[] lines;
	public Selector	controller;
	private boolean	waiting;
	private boolean	finished;
	private int		waitCounter;
	private int		waitLimit;
	/**
	 * Index of the line being run; after a wait it points at the following line, because runFrom
	 * increments it before it checks waiting.
	 */
	int				lineIndex;
	/**
	 * Static, so declarations outlive scripts and runners until loadDeclaredVariables clears them;
	 * keys are stored in lower case.
	 */
	private static Hashtable variables = new Hashtable();

	public ScriptRunner(Selector controller)
	{
		this.controller = controller;
	}

	// 载入变量表
	public static void loadDeclaredVariables()
	{
		// The resource holds an int count followed by that many UTF names, and each name is
		// declared with value 0. A duplicate name makes declareVar throw; that is printed and
		// stops the load at that point.
		variables.clear();
		DataInputStream dataInputStream = null;
		try
		{
			dataInputStream = new DataInputStream(
			        ScriptRunner.class.getResourceAsStream("/var.tbd"));
			int count = dataInputStream.readInt();
			for (int i = 0; i < count; i++)
			{
				String str = dataInputStream.readUTF().toLowerCase();
				declareVar(str, 0);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			try
			{
				if (dataInputStream != null)
				{
					dataInputStream.close();
					dataInputStream = null;
				}
			}
			catch (Exception closeException)
			{
				closeException.printStackTrace();
			}
		}
	}

	public void loadScript(String filename)
	{
		lines = null;
		readLines(filename);
		lineIndex = 0;
		controller.setRunState((byte) 1);
		waiting = false;
		finished = false;
		runFrom(0);
	}

	public void start()
	{
		// tick never counts down a zero limit, so the runner stays waiting until resumeScript is
		// called directly.
		waitFrames(0);
	}

	public void waitFrames(int ticks)
	{
		waitLimit = ticks;
		waitCounter = 0;
		controller.setRunState((byte) 2);
		waiting = true;
	}

	public void resumeScript()
	{
		// Ignored unless the controller is in waiting state 2.
		if (controller.getRunState() != 2)
		return;
		waiting = false;
		controller.setRunState((byte) 1);
		runFrom(lineIndex);
	}

	public void finish()
	{
		finished = true;
		controller.setRunState((byte) 3);
	}

	public void tick()
	{
		if (waiting && waitLimit > 0)
		{
			waitCounter++;
			// Resumes on the tick after the limit is passed, e.g. waitFrames(3) resumes on the
			// fourth tick.
			if (waitCounter > waitLimit)
			{
				resumeScript();
			}
		}
	}

	private void readLines(String filename)
	{
		InputStream is = getClass().getResourceAsStream(filename);
		byte[] bytes = null;
		try
		{
			bytes = GraphicsUtil.readAllBytes(is);
			// The resource bytes are decoded by ByteCodec before they are read as a sequence of
			// strings.
			bytes = ByteCodec.decode(bytes);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}
		if (bytes == null)
		return;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		int index = 0;
		Vector vector = new Vector();
		try
		{
			// Reads strings until EOF, which is the normal end of the data.
			for (;;)
			{
				vector.addElement(dis.readUTF());
				index++;
			}
		}
		catch (EOFException eofexception)
		{
			// end of data
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		try
		{
			dis.close();
			bais.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		lines = new String[index];
		for (int i = 0; i < index; i++)
		{
			lines[i] = (String) vector.elementAt(i);
		}
	}

	private void runFrom(int startLine)
	{
		lineIndex = startLine;
		try
		{
			while (lineIndex < lines.length)
			{
				// A wait or finish from the line just run stops the loop here without finishing
				// the script.
				if (finished || waiting)
				return;
				String line = lines[lineIndex];
				execLine(line);
				lineIndex++;
			}
		}
		catch (Exception exception)
		{
			// Any runtime failure is printed and the script is finished; this includes lines being
			// null after a failed load.
			GraphicsUtil.printException(exception);
		}
		finish();
	}

	public static void declareVar(String varname, int initValue)
	{
		try
		{
			// Names are case-insensitive, and redeclaring an existing name throws.
			varname = varname.toLowerCase();
			if (variables.containsKey((Object) varname))
			{
				throw new Exception("Var Exist.." + varname);
			}
			Integer integer = new Integer(initValue);
			variables.put((Object) varname, (Object) integer);
		}
		catch (Exception exception)
		{
			// sneakyThrow rethrows the caught exception unchanged, so callers see its original
			// type.
			throw sneakyThrow(exception);
		}
	}

	public static void setVar(String varname, int value)
	{
		try
		{
			varname = varname.toLowerCase();
			if (variables.containsKey((Object) varname))
			{
				Integer integer = new Integer(value);
				variables.put((Object) varname, (Object) integer);
			}
			else
			{
				throw new Exception("No Var.." + varname);
			}
		}
		catch (Exception exception)
		{
			throw sneakyThrow(exception);
		}
	}

	public static int getVar(String varname)
	{
		try
		{
			varname = varname.toLowerCase();
			Object o = variables.get((Object) varname);
			if (o == null)
			{
				// A missing name is reported by throwing; getIntRadix and the echo fallback rely
				// on that.
				throw new Exception("No Var.." + varname);
			}
			return ((Integer) o).intValue();
		}
		catch (Exception exception)
		{
			throw sneakyThrow(exception);
		}
	}

	public static boolean hasVar(String varname)
	{
		varname = varname.toLowerCase();
		if (variables.containsKey((Object) varname))
		return true;
		return false;
	}

	public static Object[] dumpVars()
	{
		// Null when no variables are declared.
		if (variables.size() == 0)
		{
			return (Object[]) null;
		}
		System.out.println(
		        "globalValueHT.size() = " + variables.size());
		// Alternating name and Integer value, in the Hashtable's enumeration order.
		Object[] array = new Object[variables.size() * 2];
		Enumeration enumeration = variables.keys();
		int j = 0;
		while (enumeration.hasMoreElements())
		{
			String str = (String) enumeration.nextElement();
			array[2 * j] = str;
			array[2 * j + 1] = variables.get((Object) str);
			j++;
		}
		System.out.println("count = " + j);
		return array;
	}

	private int parseLabel(String line)
	{
		if (line.startsWith("x"))
		{
			// The hex digits run from after the x to the first char 40 or to the end of the line,
			// e.g. a line "x1a" gives 26.
			int index = line.indexOf(40);
			String hexNumber;
			if (index >= 0)
			{
				hexNumber = line.substring(1, index);
			}
			else
			{
				hexNumber = line.substring(1);
			}
			return Integer.parseInt(hexNumber, 16);
		}
		// Lines that don't start with x give -1, which execLine passes to the controller.
		return -1;
	}

	private String[] parseArgs(String line)
	{
		int index = line.indexOf(40);
		int endIndex = line.lastIndexOf(41);
		// Null when either delimiter is missing or nothing lies between them.
		if (index >= 0 && endIndex > index + 1)
		{
			Vector vector = new Vector();
			StringBuffer stringbuffer = new StringBuffer();
			boolean inQuotes = false;
			for (int k = index + 1; k < endIndex; k++)
			{
				boolean endOfArg = false;
				char c = line.charAt(k);
				if (c == '"')
				{
					inQuotes = !inQuotes;
					stringbuffer.append(c);
				}
				else if (c == ' ')
				{
					// Spaces outside quotes are dropped, so expression arguments arrive without
					// spaces; the quote characters are kept so getString can check them.
					if (inQuotes)
					stringbuffer.append(c);
				}
				else if (c == ',')
				{
					if (inQuotes)
					{
						stringbuffer.append(c);
					}
					else
					{
						endOfArg = true;
					}
				}
				else
				{
					stringbuffer.append(c);
				}
				// The last character closes the final argument, so a trailing comma adds no empty
				// argument; e.g. the contents a,"b c" give a and "b c" with its quotes.
				if (k == endIndex - 1)
				endOfArg = true;
				if (endOfArg)
				{
					vector.addElement(stringbuffer.toString());
					stringbuffer.setLength(0);
				}
			}
			String[] ret = new String[vector.size()];
			vector.copyInto(ret);
			return ret;
		}
		return (String[]) null;
	}

	private int evalValue(String value)
	{
		// Only a leading ASCII digit makes a literal; anything else, including a minus sign, is
		// looked up as a variable.
		if (isDigit(value.charAt(0)))
		return Integer.parseInt(value);
		return getVar(value);
	}

	private int execLine(String line)
	{
		System.out.println("【" + line + "】");
		int label = parseLabel(line);
		String[] args = parseArgs(line);
		switch (label)
		{
			case 3:
			finish();
			break;
			case 6:
			waitFrames(getInt(args, 0));
			break;
			case 4:
			assign(args[0]);
			break;
			case 0:
			// condition false: skip to the matching else (1) or end (2)
			if (!evalCompound(args[0]))
			{
				// On a false condition this scans forward, counting nested ifs and ends, and stops
				// at an else at depth 1 or at the end that brings depth to 0; runFrom then steps
				// past that line. E.g. for if, A, else, B, end with a false condition it lands on
				// the else and runs B. If nothing matches, lineIndex stays put and the body runs.
				int depth = 1;
				for (int next = lineIndex + 1; next < lines.length; next++)
				{
					int nextLabel = parseLabel(lines[next]);
					if (nextLabel == 0)
					depth++;
					else if (nextLabel == 2)
					depth--;
					if (nextLabel == 1 && depth == 1)
					{
						lineIndex = next;
						break;
					}
					if (nextLabel == 2 && depth == 0)
					{
						lineIndex = next;
						break;
					}
				}
			}
			break;
			case 1:
			{
				// skip to the matching end
				int depth = 1;
				// Reached after the if body has run; it jumps to the matching end so the else body
				// is skipped.
				for (int next = lineIndex + 1; next < lines.length; next++)
				{
					int nextLabel = parseLabel(lines[next]);
					if (nextLabel == 0)
					depth++;
					else if (nextLabel == 2)
					depth--;
					if (nextLabel == 2 && depth == 0)
					{
						lineIndex = next;
						break;
					}
				}
				break;
			}
			case 2:
			break;
			case 5:
			// A quoted argument prints as text; an unquoted one makes getString throw, and its
			// evaluated value is printed instead.
			try
			{
				System.out.println(
				        "    echo: " + getString(args, 0));
				break;
			}
			catch (Exception exception)
			{
				System.out.println("    echo: " + args[0] + " = "
				        + evalValue(args[0]));
				break;
			}
			default:
			// Handles every label not matched above, including -1.
			controller.runCommand(args, label);
		}
		return 0;
	}

	private void assign(String line)
	{
		try
		{
			// Only one operator per expression is supported: the first OPERATORS entry present
			// anywhere in the text is used, not the leftmost, and each side must be a literal or a
			// variable. Division or remainder by zero throws ArithmeticException to the caller.
			int opIndex = 0;
			char op = '\0';
			String[] strings = BitmapFont.split(line, '=');
			if (strings.length != 2)
			throw new Exception("Error Assign Format..");
			for (int i = 0; i < strings.length; i++)
			strings[i] = strings[i].trim();
			// The target must already be declared, because assign never declares.
			if (!hasVar(strings[0]))
			throw new Exception("No Var.." + strings[0]);
			for (int i = 0; i < OPERATORS.length; i++)
			{
				opIndex = strings[1].indexOf(OPERATORS[i]);
				if (opIndex >= 0)
				{
					op = OPERATORS[i];
					break;
				}
			}
			int result = 0;
			if (op > 0)
			{
				String left = strings[1].substring(0, opIndex).trim();
				String right = strings[1].substring(opIndex + 1).trim();
				int leftValue = evalValue(left);
				int rightValue = evalValue(right);
				switch (op)
				{
					case 43:
					result = leftValue + rightValue;
					break;
					case 45:
					result = leftValue - rightValue;
					break;
					case 42:
					result = leftValue * rightValue;
					break;
					case 47:
					result = leftValue / rightValue;
					break;
					case 37:
					result = leftValue % rightValue;
					break;
				}
				setVar(strings[0], result);
			}
			else
			{
				result = evalValue(strings[1]);
				setVar(strings[0], result);
			}
		}
		catch (Exception exception)
		{
			throw sneakyThrow(exception);
		}
	}

	private boolean evalComparison(String line)
	{
		try
		{
			byte op = 0;
			int index = 0;
			int opLength = 1;
			// Scans COMPARATORS in order and uses the first character present. Op codes 4 and 5
			// are the two-character forms of entries 0 and 1; entries 2 and 3 keep their own codes
			// and only widen opLength when entry 3 follows.
			for (int i = 0; i < COMPARATORS.length; i++)
			{
				index = line.indexOf(COMPARATORS[i]);
				if (index >= 0)
				{
					if (i == 0)
					{
						if (line.charAt(index + 1)
						        == COMPARATORS[3])
						{
							op = 4;
							opLength = 2;
							break;
						}
					}
					else if (i == 1)
					{
						if (line.charAt(index + 1)
						        == COMPARATORS[3])
						{
							op = 5;
							opLength = 2;
							break;
						}
					}
					else if (i == 2 || i == 3)
					{
						if (line.charAt(index + 1)
						        == COMPARATORS[3])
						opLength = 2;
					}
					op = (byte) i;
					break;
				}
			}
			if (index < 0)
			throw new Exception("Error Express: " + line);
			int left = evalValue(line.substring(0, index));
			// e.g. entry 1 at index 2 followed by entry 3 gives op 5; the left side is text[0..2),
			// the right side starts at index 4, and the result is left >= right.
			int right = evalValue(line.substring(index + opLength));
			switch (op)
			{
				case 4:
				return left <= right;
				case 5:
				return left >= right;
				case 0:
				return left < right;
				case 1:
				return left > right;
				case 2:
				return left != right;
				case 3:
				return left == right;
				default:
				throw new Exception("Error Express: " + line);
			}
		}
		catch (Exception exception)
		{
			throw sneakyThrow(exception);
		}
	}

	private boolean evalCompound(String line)
	{
		// Only one connector is supported. && is looked for first, and a connector at index 0
		// falls through to a plain comparison.
		int mode = 0;
		int index = line.indexOf("&&");
		if (index < 0)
		{
			mode = 1;
			index = line.indexOf("||");
		}
		if (index > 0)
		{
			String left = line.substring(0, index).trim();
			String right = line.substring(index + 2).trim();
			// Java short-circuiting applies, so the right comparison is skipped when the left one
			// decides the result.
			if (mode == 0)
			return evalComparison(left) && evalComparison(right);
			if (mode == 1)
			return evalComparison(left) || evalComparison(right);
		}
		return evalComparison(line);
	}

	public static String getString(String[] args, int index)
	{
		try
		{
			if (args == null)
			return null;
			if (index >= args.length)
			return null;
			// The word null in any case gives a Java null.
			if (args[index].toLowerCase().compareTo("null") == 0)
			return null;
			if (!args[index].startsWith("\"")
			        || !args[index].endsWith("\""))
			throw new Exception("Error String format: " + args[index]);
			return args[index].substring(1, args[index].length() - 1);
		}
		catch (Exception exception)
		{
			throw sneakyThrow(exception);
		}
	}

	public static boolean getBoolean(String[] args, int index)
	{
		if (args == null)
		return false;
		if (index >= args.length)
		return false;
		try
		{
			// A nonzero number is true; a non-number is true only for the word true in any case.
			// Variables are not consulted.
			return Integer.parseInt(args[index]) != 0;
		}
		catch (Exception exception)
		{
			if (args[index].toLowerCase().compareTo("true") == 0)
			return true;
			return false;
		}
	}

	public static int getInt(String[] args, int index)
	{
		return getIntRadix(args, index, 10);
	}

	public static int getIntRadix(String[] args, int index, int radix)
	{
		if (args == null)
		return 0;
		if (index >= args.length)
		return 0;
		String value = args[index];
		try
		{
			// A declared variable with that name wins over the literal; otherwise the text is
			// parsed in the given radix, and a NumberFormatException escapes.
			return getVar(value);
		}
		catch (Exception exception)
		{
			return Integer.parseInt(value, radix);
		}
	}

	private boolean isDigit(char c)
	{
		String string = "0123456789";
		if (string.indexOf(c) >= 0)
		return true;
		return false;
	}

	// Rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
