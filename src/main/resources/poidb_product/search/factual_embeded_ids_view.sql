-- Products built from Factual feeds embed their POIs by the same importance flags.
\ir embeded_ids_view.sql
