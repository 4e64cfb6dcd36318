/*
 * Groups the parse state: bracket level, token start, text buffer, token list, source characters
 * and a stack of bracket operators.
 */
package org.brilelia.utils.expression;

import java.util.ArrayList;
import java.util.Stack;

import org.brilelia.utils.StringBuilderAccess;

class ParseTokenContext{
	int fLevel;
	int fStart;
	StringBuilderAccess fBuffer;
	ArrayList<IOperItem> fList;
	char[] fCharArray;
	Stack<OperItemOperation> fBracketStack;
	
	public ParseTokenContext(){
	}
}
