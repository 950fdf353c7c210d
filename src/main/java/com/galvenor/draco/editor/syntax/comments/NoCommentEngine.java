/*
 * Comment engine for text with no comment syntax: toggling returns the content unchanged.
 */
package com.galvenor.draco.editor.syntax.comments;

public class NoCommentEngine implements CommentEngine
{

  public String toggleComment(String content)
  {
    return content;
  }

}
