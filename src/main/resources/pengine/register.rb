# Registers the Ruby plugins of Draco.
#
# Loaded by PluginRegistry, which hands on $registry (the PluginRegistry, a
# Vector of Plugin) and $directories (the directory names to search, the -p
# directory first, then those of Preferences > Plugins).
#
# Each *.rb file directly in one of the directories that declares a plugin in
# its leading comment block is added to the registry. The declaration, as the
# plugin wizard writes it (templates/builder_init.rb):
#
#   # @draco_plugin Column Mean
#   # @draco_type analysis
#   # @draco_class Stats::ColumnMean
#
# The type is analysis (Data menu), regression (Regress menu) or io (File >
# Import and File > Export). A missing directory, or a file that declares a
# plugin badly, is skipped with a line on stderr; a file that declares no
# plugin is skipped quietly. For a class declared twice, the first directory
# wins. Nothing raised here stops the registration of the other files.

begin
  plugin_kinds = {
    'analysis' => com.galvenor.draco.application.plugin.AnalysisPlugin,
    'regression' => com.galvenor.draco.application.plugin.RegressionPlugin,
    'io' => com.galvenor.draco.application.plugin.IOPlugin
  }
  registered = {}

  $directories.each do |directory|
    unless File.directory?(directory)
      $stderr.puts "Draco: no plugin directory #{directory}, skipped"
      next
    end

    Dir.glob(File.join(File.expand_path(directory), '*.rb')).sort.each do |file|
      begin
        tags = {}
        File.foreach(file) do |line|
          break unless line.strip.empty? || line.strip.start_with?('#')
          tag = line.match(/\A\s*#\s*@draco_(plugin|type|class)\s+(.*\S)/)
          tags[tag[1]] = tag[2] if tag
        end
        next if tags.empty?

        kind = plugin_kinds[tags['type']]
        if tags['plugin'].nil? || kind.nil? || tags['class'] !~ /\A[A-Z]\w*(::[A-Z]\w*)*\z/
          $stderr.puts "Draco: bad plugin declaration in #{file}, skipped"
          next
        end
        next if registered[tags['class']]

        registered[tags['class']] = file
        $registry.add(kind.new(tags['plugin'], file, tags['class']))
      rescue StandardError, java.lang.Exception => e
        $stderr.puts "Draco: plugin file #{file} skipped: #{e.message}"
      end
    end
  end
rescue StandardError, java.lang.Exception => e
  $stderr.puts "Draco: plugin registration stopped: #{e.message}"
end
