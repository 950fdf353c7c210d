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

    for (int i = 0; i < lines.length && uncomment == true; i++)
    {
      if (lines[i].trim().length() > 0)
      {
        uncomment = lines[i].trim().startsWith(getToken());
      }
    }

    String buffer = null;

    if (uncomment)
    {
      //Need to remove all comments: delete the token that follows a line
      //break and any leading whitespace

      String id = "(?<=[\r\n][\t ]{0," + Integer.toString(content.length()) + "})" + getToken();
      buffer = content.replaceAll(id, "");

      //Remove initial token at beginning of the text
      id = "(?<=^[\t ]{0," + Integer.toString(buffer.length()) + "})" + getToken();
      buffer = buffer.replaceFirst(id, "");
    }
    else
    {
      //Need to add comments BUT ONLY WITH VALID CODE
      String id = "\r\n(?=[\t ]{0," + Integer.toString(content.length()) + "}[^\\s" + getToken() + "])";
      buffer = content.replaceAll(id, "\r\n" + getToken());
      id = "\r(?=[\t ]{0," + Integer.toString(buffer.length()) + "}[^\\s" + getToken() + "])";
      buffer = buffer.replaceAll(id, "\r" + getToken());
      id = "\n(?=[\t ]{0," + Integer.toString(buffer.length()) + "}[^\\s" + getToken() + "])";
      buffer = buffer.replaceAll(id, "\n" + getToken());
      
      if (lines[0].trim().length() > 0)
        buffer = "#" + buffer;
    }

    return buffer;
  }

}
