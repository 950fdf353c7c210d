/*
 * Base for comment engines that gives subclasses line splitting on CRLF, CR or LF breaks.
 */
package com.galvenor.draco.editor.syntax.comments;

public abstract class AbstractCommentEngine implements CommentEngine
{
  protected String[] splitLines(String content)
  {
    return content.split("\r\n|\r|\n");
  }
}
