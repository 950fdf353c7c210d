package com.galvenor.draco.editor.syntax.comments;

/**
 * Each language supplies its own engine for commenting blocks of text.
 */
public interface CommentEngine
{
  /**
   * Returns a block of text that is either uncommented or fully commented based
   * upon the comment status of its lines.  If every non-blank line is
   * commented, it will return an uncommented block.  Otherwise, the entire
   * block will be commented
   */
  public String toggleComment(String content);
}
