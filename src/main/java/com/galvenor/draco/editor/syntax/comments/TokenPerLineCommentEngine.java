package com.galvenor.draco.editor.syntax.comments;

public abstract class TokenPerLineCommentEngine extends AbstractCommentEngine
{
  protected abstract String getToken();

  public String toggleComment(String content)
  {
    if (content == null)
      return null;

    String[] lines = splitLines(content);

    boolean uncomment = true;

    // Only non-blank lines count. The loop stops at the first one lacking the token, so text is
    // uncommented only when every such line starts with it; an all-blank selection takes the
    // uncomment path.
    for (int i = 0; i < lines.length && uncomment == true; i++)
    {
      if (lines[i].trim().length() > 0)
      {
        uncomment = lines[i].trim().startsWith(getToken());
      }
    }

    String buffer = null;

    // Java lookbehinds need a bounded maximum length, so each whitespace run is capped at the text
    // length instead of using *.
    if (uncomment)
    {
      //Need to remove all comments: delete the token that follows a line
      //break and any leading whitespace

      String regex = "(?<=[\r\n][\t ]{0," + Integer.toString(content.length()) + "})" + getToken();
      buffer = content.replaceAll(regex, "");

      //Remove initial token at beginning of the text
      regex = "(?<=^[\t ]{0," + Integer.toString(buffer.length()) + "})" + getToken();
      buffer = buffer.replaceFirst(regex, "");
    }
    else
    {
      //Need to add comments BUT ONLY WITH VALID CODE
      String regex = "\r\n(?=[\t ]{0," + Integer.toString(content.length()) + "}[^\\s" + getToken() + "])";
      // CRLF is handled first. The later \r and \n passes skip lines whose next non-blank
      // character is already the token.
      buffer = content.replaceAll(regex, "\r\n" + getToken());
      regex = "\r(?=[\t ]{0," + Integer.toString(buffer.length()) + "}[^\\s" + getToken() + "])";
      buffer = buffer.replaceAll(regex, "\r" + getToken());
      regex = "\n(?=[\t ]{0," + Integer.toString(buffer.length()) + "}[^\\s" + getToken() + "])";
      buffer = buffer.replaceAll(regex, "\n" + getToken());
      
      if (lines[0].trim().length() > 0)
        buffer = "#" + buffer;
    }

    return buffer;
  }

}
